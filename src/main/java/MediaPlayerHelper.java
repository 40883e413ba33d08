/*
 * Plays a bundled media resource through the MIDP media API. Each resource is read once into an
 * in-memory byte cache keyed by its name, then handed to a new Player with a MIME type chosen from
 * the file extension. playLooped releases the current player and records the name and loop count,
 * then starts a thread that builds, realizes, prefetches and starts the player. stop and release
 * close the player and clear the recorded name. player, mediaName and loopCount are shared between
 * callers and those threads, and playLooped, stop and the thread body all synchronize on the
 * helper.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MediaPlayerHelper {


    private Player player;                          // MIDP 媒体播放器实例
    private String mediaName = "";                  // 当前播放的音频文件名
    /**
     * Each value is the whole resource as one byte array; shown code only adds entries and never
     * removes them.
     */
    public Hashtable cache = new Hashtable();   // 音频资源缓存表（键：文件名，值：字节数组）
    /**
     * Passed unchanged to Player.setLoopCount when playback starts.
     */
    private int loopCount = 0;                      // 播放循环次数
    
    /**
     * 从资源加载音频文件并缓存
     * @param name 音频文件名（用作缓存键）
     */
    private void loadResource(String name){
        try {
            // getResourceAsStream returns null for a missing resource, so the next line throws and
            // the catch below prints it without caching anything.
            InputStream inputStream = this.getClass().getResourceAsStream(name);
            // available() is taken as the full resource length; zero or less caches nothing, so a
            // later createPlayer for this name fails.
            int size = inputStream.available();
            if (size <= 0) {
                inputStream.close();
                return;
            }
            byte[] bytes = new byte[size];
            // readFully either fills all size bytes or throws, so a partly read resource is never
            // put in the cache.
            new DataInputStream(inputStream).readFully(bytes);
            inputStream.close();
            this.cache.put(name, bytes);
            return;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建 MIDP 媒体播放器
     * @param name 音频文件名
     */
    public final void createPlayer(String name) {
        try {
            // Loads only on a cache miss, so repeated plays of one name reuse the same bytes.
            if (this.cache.get(name) == null) {
                this.loadResource(name);  // 资源未缓存，从资源加载
            }

            // If nothing was cached, this throws, the error is printed and player keeps its old
            // value. Otherwise an old player is closed and dropped before the new one is made.
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream((byte[])this.cache.get(name));
            if (this.player != null) {
                this.player.close();
                this.player = null;
            }
            // Each call wraps a fresh stream over the cached array, so the same sound can be
            // created again after the previous player is closed.
            this.player = Manager.createPlayer(new DataInputStream(byteArrayInputStream), MediaPlayerHelper.mimeTypeOf(name));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止播放并释放资源
     */
    public final synchronized void stop() {
        if (this.player != null){
            try {
                // If stop throws MediaException, release is skipped and the player stays open.
                this.player.stop();
                this.release();
            }
            catch (MediaException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 在后台线程中播放音频
     * @param mediaName 音频文件名
     * @param loopCount 循环次数
     */
    public final synchronized void playLooped(String mediaName, int loopCount) {
        // Release runs before the new name is stored because release resets mediaName.
        this.release();  // 释放当前资源
        this.mediaName = mediaName;
        this.loopCount = loopCount;
        new Thread(){
            public final void run(){
                // One thread at a time, and never while playLooped or stop runs.
                synchronized (MediaPlayerHelper.this) {
                    try {
                        MediaPlayerHelper.this.createPlayer(MediaPlayerHelper.this.mediaName);
                        // Realize, then prefetch, then set the loop count before start, since a
                        // started Player rejects setLoopCount.
                        MediaPlayerHelper.this.player.realize();
                        MediaPlayerHelper.this.player.prefetch();
                        MediaPlayerHelper.this.player.setLoopCount(MediaPlayerHelper.this.loopCount);
                        MediaPlayerHelper.this.player.start();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        // Clearing the name marks that nothing is playing; a null player left by a
                        // failed createPlayer also ends up here.
                        MediaPlayerHelper.this.mediaName = "";
                    }
                }
            }
        }.start();
    }

                    // 释放媒体资源（内部方法）
    private void release() {
        if (this.player != null) {
            this.player.close();
            this.player = null;
        }
        this.mediaName = "";
    }

    /**
     * 根据文件扩展名获取 MIME 类型
     * @param url 音频文件名
     * @return 对应的 MIME 类型，未知扩展名时返回空字符串
     */
    private static String mimeTypeOf(String url) throws Exception {
        String ext = "";
        String type = "";
        
        // 提取文件扩展名并转换为小写
        int dotIndex = url.lastIndexOf('.');
        if (dotIndex >= 0) {
            ext = url.substring(dotIndex + 1).toLowerCase();
        }

        if (ext.equals("mpg") || ext.equals("avi")) {
            type = "video/mpeg";
        } else if (ext.equals("mid") || ext.equals("kar")) {
            type = "audio/midi";
        } else if (ext.equals("wav")) {
            type = "audio/x-wav";
        } else if (ext.equals("jts")) {
            type = "audio/x-tone-seq";
        } else if (ext.equals("txt")) {
            type = "audio/x-txt";
        } else if (ext.equals("amr")) {
            type = "audio/amr";
        } else if (ext.equals("awb")) {
            type = "audio/amr-wb";
        } else if (ext.equals("gif")) {
            type = "image/gif";
        }
        return type;
    }
    /**
     * Static accessors that read or set another helper's fields directly, without synchronizing.
     */
    public static String getMediaName(MediaPlayerHelper helper) {
        return helper.mediaName;
    }

    public static Player getPlayer(MediaPlayerHelper helper) {
        return helper.player;
    }

    public static int getLoopCount(MediaPlayerHelper helper) {
        return helper.loopCount;
    }

    public static void setMediaName(MediaPlayerHelper helper, String string) {
        helper.mediaName = string;
    }

}
