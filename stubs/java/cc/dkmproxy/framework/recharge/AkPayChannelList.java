// Stand-in for the aggregator host's list of server pay channels.
package cc.dkmproxy.framework.recharge;

import java.util.ArrayList;

public class AkPayChannelList {

    private static ArrayList<String> serverPayList = new ArrayList<String>();

    public static void setServerPayList(ArrayList<String> list) {
        serverPayList = list;
    }

    public static ArrayList<String> getServerPayList() {
        return serverPayList;
    }
}
