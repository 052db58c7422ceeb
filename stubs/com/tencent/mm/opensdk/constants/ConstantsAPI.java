// Stand-in for WeChat OpenSDK ConstantsAPI: the command types of requests and responses.
package com.tencent.mm.opensdk.constants;

public class ConstantsAPI {
    public static final int COMMAND_SENDMESSAGE_TO_WX = 2;
}
