/*
 * Holds shared game constants and a helper that loads an image resource from a path. loadImage
 * returns null instead of throwing when loading fails, so callers must check its result.
 */
import javax.microedition.lcdui.Image;

public final class Assets {

    public static Image loadImage(String s)
    {
        Image image;
        try
        {
            image = Image.createImage(s);
        }
        catch(Exception ex)
        {
            // Any failure, such as a missing resource, yields null after the stack trace is
            // printed.
            image = null;
            ex.printStackTrace();
        }
        return image;
    }
////////////////////////////////////////
    //可能杀掉的消除块颜色
    static {
        int colors[] = {
            16733778, 16754740, 16773168, 6154296, 3187966, 3109608, 10364366
        };
    }
////////////////////////////////////////
    //每种消除颜色的分数
    public static final short prices[] = {
        80, 120, 250, 100
    };
////////////////////////////////////////
    //场地坐标偏移
    public static final byte offsets[] = {
        41, 95
    };    
////////////////////////////////////////

//周期起始所需要分数
    public static final byte levels[] = {
        -1, 40, 35, 30, 25, 20
    };

}
