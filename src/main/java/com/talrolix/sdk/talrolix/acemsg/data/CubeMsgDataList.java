/*
 * Pairs a string key with a list of CubeMsgData that starts empty.
 */
package com.talrolix.sdk.talrolix.acemsg.data;

import java.util.ArrayList;
import java.util.List;

public class CubeMsgDataList {
    public String key;
    public List<CubeMsgData> cubeMsgDatas = new ArrayList<>();
}
