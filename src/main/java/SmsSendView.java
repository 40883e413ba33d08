/*
 * Drives an SMS payment screen. render draws one of six screen states from a sprite sheet and a
 * failure image, and handleKey routes key presses by the same state. Pressing OK on the
 * confirmation screen starts a worker thread that calls runAdvance and then updateState.
 * updateState asks session.requestCode for a result and maps it to a follow-up state. screenState
 * is written both by key handling and by that worker. Each frame, render also checks the stored
 * pay record, which can force the state or change which small sprite cell is drawn.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SmsSendView implements Runnable {

    /**
     * Used for sprite drawing, for clearing its last key and for switching to other screens.
     */
    public GameCanvas canvas;           // 游戏主画布引用
    private Image smsImage = null;                    // 界面精灵图
    private Image failImage = null;                   // 失败提示图
    /**
     * Starts on the confirmation screen.
     */
    private byte screenState = STATUS_PROCESSING; // 当前界面状态码

    /**
     * Key codes that are compared directly against the values passed to handleKey.
     */
    private int cancelKey = -7;         // 取消键键值
    private int okKey = -6;             // 确认键键值
    /**
     * All layout is computed from this fixed size: a centred 174×51 panel lands at ((240-174)>>1,
     * (320-51)>>1) = (33, 134).
     */
    private int screenWidth = 240;      // 屏幕基准宽度（像素）
    private int screenHeight = 320;     // 屏幕基准高度（像素）

    // 界面状态码常量
    private static final byte 
        STATUS_SENDING = 0,      // 信息发送中（等待支付结果）
        STATUS_PROCESSING = 1;  // 发送确认界面
    private static final byte 
        STATUS_FAIL_DETAIL = 27,   // 失败原因界面
        STATUS_RETRY = 28,         // 提示说明界面
        STATUS_SENT = 29,            // 结果界面（返回确认界面）
        STATUS_FAILED = 30;        // 结果界面（切换到其他画面）

    /**
     * Selects a 6-pixel-wide sheet cell at x = 97 + frameIndex*6, which is 109 for 2 and 103 for
     * 1.
     */
    private int frameIndex = 2;          // 确认界面中小图块的索引
    
    // 短信支付会话对象
    public SmsPayment session = new SmsPayment();



    public SmsSendView(GameCanvas canvas){
        this.canvas = canvas;
        try {
            this.smsImage = Image.createImage("/SmsSend.png");
            this.failImage = Image.createImage("/FailReason.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void render(Graphics g) {    // 主渲染入口
        // The record is read on every frame, so while it equals 102 any state set by keys is
        // overridden with STATUS_FAILED before drawing.
        if (SmsPayment.readPayRecord() == 102) {
            screenState = 30;  // 支付记录为 102 时直接显示结果界面
        }
        if (SmsPayment.readPayRecord() == 101) {  // 支付记录为 101 时改用另一个小图块
            // frameIndex is assigned only here and in its initializer, so once switched to 1 it
            // stays 1.
            frameIndex = 1;
        }
        // There is no default, so any state outside the six constants draws nothing.
        switch (screenState) {
            case STATUS_PROCESSING:
                drawProgress(g);  // 绘制发送确认界面
                break;
            case STATUS_FAIL_DETAIL:
                drawFailReason(g);
                break;
            case STATUS_RETRY:
                drawMenu(g);  // 绘制提示说明界面
                break;
            case STATUS_SENT:
                drawSent(g);
                break;

            case STATUS_SENDING:
                drawSending(g);
                break;
            case STATUS_FAILED:
                drawFailed(g);
        }
    }

    /**
     * The Runnable entry does nothing; payment work runs on the thread started in handleIdleKey.
     */
    public final void run() {
    }

    /**
     * 处理按键事件
     * @param k 按键键值
     */
    public final void handleKey(int k) {
        switch (screenState) {
            case STATUS_PROCESSING:
                handleIdleKey(k);  // 确认界面：处理确认/取消键
                break;
            case STATUS_FAIL_DETAIL:
                handleFailedKey(k);
                break;
            case STATUS_RETRY:
                handleReasonKey(k);
                break;
            // STATUS_SENT and STATUS_SENDING share one handler, where cancel returns to the
            // confirmation screen; STATUS_FAILED leaves through handleSentKey.
            case STATUS_SENT:
                handleSendingKey(k);
                break;
            case STATUS_SENDING:
                handleSendingKey(k);
                break;
            case STATUS_FAILED:
                handleSentKey(k);
        }   if (k != 0) {   // 处理完后清除画布记录的按键
            // Consumes the press so the canvas does not deliver the same key again.
            canvas.lastKey = 0; 
        }
    }
    /**
     * Runs on the worker thread and blocks in requestCode. Results -1 and 2 lead to the
     * failure-reason screen, 0 to STATUS_FAILED and 1 to STATUS_SENT; any other value leaves
     * STATUS_SENDING showing.
     */
    private void updateState() {                                            // 发起支付请求并按结果切换界面
        screenState = STATUS_SENDING;
        switch (session.requestCode((byte) 14)) {
                case -1: {  
                    screenState = STATUS_FAIL_DETAIL;
                    break;
                }
                case 2: {  
                    screenState = STATUS_FAIL_DETAIL;
                    break;
                }
                case 0:{
                    screenState = STATUS_FAILED;
                    break;
                }
                case 1:{
                    screenState = STATUS_SENT;
                }
        }
    }
    /**
     * 绘制发送确认界面
     * @param g 图形绘制对象
     */
    private void drawProgress(Graphics g) {
    
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        canvas.drawSprite(g, this.smsImage, (screenWidth - 174) >> 1, (screenHeight - 51) >> 1, 174, 51, 0, 0);
       // A 6×8 cell placed 74 and 18 pixels into the panel, at (107, 152) on a 240×320 screen.
       canvas.drawSprite(g, this.smsImage, ((screenWidth - 174) >> 1) + 74, ((screenHeight - 51) >> 1) + 18, 6, 8, 97 + this.frameIndex * 6, 93);
        // 左下角软键图标 (24,90)
        canvas.drawSprite(g, this.smsImage, 2, screenHeight - 15, 24, 12, 24, 90);
        canvas.drawSprite(g, this.smsImage, screenWidth - 26, screenHeight - 15, 24, 12, 48, 90);   // 右下角软键图标 (48,90)

    }
    private void drawSending(Graphics g) { //文字
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
       g.setColor(0xFFFFFF);
        String text = "信息发送中...";
        // Anchor 17 is HCENTER|TOP, so the text is centred on x = 120 with its top at y = 152.
        g.drawString(text, screenWidth/2, (screenHeight/2)-8,17);
        canvas.drawSprite(g, this.smsImage, screenWidth - 26, screenHeight - 15, 24, 12, 72, 90);   // 右下角软键图标 (72,90)
    }

    private void drawSent(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // A 72×13 strip from sheet row 51, centred at (84, 153).
        canvas.drawSprite(g, this.smsImage, (screenWidth - 72) >> 1, (screenHeight - 13) >> 1, 72, 13, 0, 51);

        canvas.drawSprite(g, this.smsImage, screenWidth - 26, screenHeight - 15, 24, 12, 72, 90);   // 右下角软键图标 (72,90)
    }

    private void drawFailed(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // A 51×13 strip from sheet row 64, centred at (94, 153).
        canvas.drawSprite(g, this.smsImage, (screenWidth - 51) >> 1, (screenHeight - 13) >> 1, 51, 13, 0, 64);

        canvas.drawSprite(g, this.smsImage, screenWidth - 26, screenHeight - 15, 24, 12, 72, 90);   // 右下角软键图标 (72,90)
    }

    private void drawFailReason(Graphics g) {  // 绘制 FailReason.png
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        canvas.drawSprite(g, this.smsImage, (screenWidth - 51) >> 1, 20, 51, 13, 0, 77);

        // Anchor 0 is treated as TOP|LEFT, so the image's corner sits at (10, 60).
        g.drawImage(failImage, 10, 60, 0);
        canvas.drawSprite(g, this.smsImage, screenWidth - 26, screenHeight - 15, 24, 12, 72, 90);   // 右下角软键图标 (72,90)
        // 左下角软键图标 (0,90)
        canvas.drawSprite(g, this.smsImage, 2, screenHeight - 15, 24, 12, 0, 90);

    }

    private void drawMenu(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // A 174×160 block from sheet row 102 at (33, 80).
        canvas.drawSprite(g, this.smsImage, (screenWidth - 174) >> 1, (screenHeight - 160) >> 1, 174, 160, 0, 102);
        canvas.drawSprite(g, this.smsImage, screenWidth - 26, screenHeight - 15, 24, 12, 72, 90);   // 右下角软键图标 (72,90)
    }
//  按键捕获
    private void handleIdleKey(int k) {
        if (k == okKey) {  // 确认键：开始支付请求
             // The state is set before the thread starts, so the next frame shows the sending text
             // while handleKey returns without waiting for the request.
             screenState = STATUS_SENDING;
    
            new Thread(){
                public final void run(){
                    SmsSendView.runAdvance(SmsSendView.this);  // 异步处理支付逻辑
                }
            }.start();
       }
        if (k == cancelKey) {  // 取消键：切换画面
             canvas.changeScreen((byte) 4);  
        }
    }
    private void handleSendingKey(int k) {
        if (k == cancelKey) {  // 取消键：返回确认界面
             screenState = STATUS_PROCESSING;
        }
    }

    private void handleSentKey(int k) {
        if (k == cancelKey) {  // 取消键：切换画面
             canvas.changeScreen((byte) 10);  
        }
    }

    private void handleFailedKey(int k) {  // 失败原因界面的按键处理
        if (k == okKey) {
             // OK moves to the explanation screen that drawMenu draws.
             screenState = STATUS_RETRY;
             splitText(SmsPayment.helpText);

        }
        if (k == cancelKey) {
             screenState = STATUS_PROCESSING;  // 返回确认界面

        }
    }

    private void handleReasonKey(int k) {
        if (k == cancelKey) {
             screenState = STATUS_PROCESSING;  // 返回确认界面

        }
    }
    
    /**
     * Cuts text into pieces of 11 characters with a shorter final piece: 25 characters give
     * [0,11), [11,22) and [22,25). Empty text gives an empty array.
     */
    private static String[] splitText(String text) {
        Vector vector = new Vector();  // 按每 11 个字符切分文本
        int n = 0;
        int textLength = text.length();
        int end;
        while (n < textLength) {
             end = n + 11;
             if (end > textLength) {
                 end = textLength;
             }
             vector.addElement(text.substring(n, end));
             n += 11;
        }
        // Copies the Vector into an array of exactly its size.
        String[] stringArray = new String[vector.size()];
        int n2 = vector.size();
        int i = 0;
        while (i < n2) {
             stringArray[i] = (String)vector.elementAt(i);
             ++i;
        }
        return stringArray;
    }
    /**
     * Static bridge that the worker thread calls to run updateState on the given view.
     */
    public static void runAdvance(SmsSendView view) {
        view.updateState();
    }
}
