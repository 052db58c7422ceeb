/*
 * Contract for starting and stopping the periodic event-message poll.
 */
package com.talrolix.sdk.talrolix.acemsg;

public interface IaceMsg {

    void startMessageLoop();

    void destroy();

}
