/*
 * Two integer UI command codes: CMD_UI_COMFIRM as 1000 and CMD_UI_QUIT as 1001.
 */
package com.tordedex.cloud.platform.CloudGame;

public class UiCmdEvent
{
    public final static int CMD_UI_COMFIRM = 1000;
    public final static int CMD_UI_QUIT = 1001;
}
