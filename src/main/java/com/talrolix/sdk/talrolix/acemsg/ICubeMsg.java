/*
 * Contract for syncing popup messages, picking one for a scene and releasing the stored state.
 */
package com.talrolix.sdk.talrolix.acemsg;

import com.talrolix.sdk.talrolix.acemsg.data.CubeMsgData;
import com.talrolix.sdk.exception.MyException;

public interface ICubeMsg {
    CubeMsgData getCubeMsg(String key) throws MyException;

    void synCubeMsg() throws MyException;

    void destroy();

}
