/*
 * Holds CubeMsgDataList groups in a list that starts empty.
 */
package com.talrolix.sdk.talrolix.acemsg.data;

import java.util.ArrayList;
import java.util.List;

public class CubeMsgDataListRoot {
    public List<CubeMsgDataList> cubeMsgDataListRoot = new ArrayList<>();
}
