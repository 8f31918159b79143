/*
 * Dispatches messages already parsed into TestModel to screens through ARouter. Any type other
 * than 1 is ignored.
 */
package com.dramelia.android.smartcommunity.utils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dramelia.android.smartcommunity.server.models.TestModel;

public class MessageCenter {
    /**
     * 处理收到的消息，类型1时打开全局提示页
     * @param testModel 消息
     */
    public static void messageProcessing(TestModel testModel){
        // The message's text and image reach the dialog page as the extras "winningTip" and
        // "winningImage".
        if(testModel.getType() ==1){
            ARouter.getInstance()
                    .build("/ui/globaldialogActivty")
                    .withString("winningTip",testModel.getText())
                    .withString("winningImage",testModel.getImage())
                    .navigation();
        }
    }
}
