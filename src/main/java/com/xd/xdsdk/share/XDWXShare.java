/*
 * Sends content to WeChat through its open SDK. share() checks that XDCore is initialised, then on
 * a new background thread picks a builder by the content's numeric type. Each builder fills a
 * WXMediaMessage and a SendMessageToWX.Req with title, description, scene and a timestamped
 * transaction id, and passes the request to WXAPIHelper.getWxApi().sendReq. Thumbnails come from a
 * caller bitmap or an image file and are turned into JPEG bytes by the two bmpToByteArray
 * overloads. An IOException from that conversion goes to the single static callback, which is read
 * when the failure happens, so it must be set before then.
 */
package com.xd.xdsdk.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.xd.sdklib.helper.api.WXAPIHelper;
import com.xd.xdsdk.XDCore;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class XDWXShare {

    private static final String TAG = XDWXShare.class.getSimpleName();

    /**
     * Process-wide and shared by every share() call; it is written on the caller thread and read
     * on the share thread at failure time.
     */
    private static XDWXShareCallback xdwxShareCallback;

    @Deprecated
    public static void setWXShareCallBack(XDWXShareCallback wxShareCallBack) {
        // Replaces any earlier callback; passing null turns off failure reports.
        xdwxShareCallback = wxShareCallBack;
    }

    @Deprecated
    public static XDWXShareCallback getWXShareCallback() {
        return xdwxShareCallback;
    }

    @Deprecated
    public static void share(final XDWXShareObject wxShareContent) {

        // Returns before any thread is started, so an uninitialised SDK gives only a log line and
        // no callback.
        if(!XDCore.isInited()) {
            Log.e(TAG, "SDK should be inited first");
            return;
        }

        // Each call starts its own thread, so file reads and JPEG compression stay off the caller
        // thread; concurrent calls are not ordered against each other.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null content object ends the thread silently, with no callback.
                if(wxShareContent != null) {
                    try {
                        // 0 text, 1 image, 2 music, 3 video, 4 web page
                        switch (wxShareContent.getType()) {
                            // Type values outside 0 to 4 match no case, so nothing is sent and no
                            // callback fires.
                            case 0:
                                shareText(wxShareContent);
                                break;
                            case 1:
                                shareImage(wxShareContent);
                                break;
                            case 2:
                                shareMusic(wxShareContent);
                                break;
                            case 3:
                                shareVideo(wxShareContent);
                                break;
                            case 4:
                                shareWeb(wxShareContent);
                                break;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // The callback is optional, so it is checked for null before the failure
                        // is reported.
                        if(xdwxShareCallback != null)
                            xdwxShareCallback.onWXShareFailed(e.toString());
                    }
                }
            }
        }).start();
    }

    @Deprecated
    private static void shareText(XDWXShareObject wxShareContent){
        // Text shares build no thumbnail, so this path cannot throw IOException.
        WXTextObject textObj = new WXTextObject();
        textObj.text = wxShareContent.getText();

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.title = wxShareContent.getTitle();
        msg.description = wxShareContent.getDescription();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text");
        req.message = msg;
        req.scene = wxShareContent.getScene();
        WXAPIHelper.getWxApi().sendReq(req);
    }

    @Deprecated
    private static void shareImage(XDWXShareObject wxShareContent) throws IOException {
        WXImageObject wxImageObject = null;
        byte[] thumb = null;
        //shareImage图片数据设置
        if(wxShareContent.getImageData() != null)
        {
            // Raw image data wins over a path when both are set; an empty path string counts as
            // absent.
            wxImageObject = new WXImageObject(wxShareContent.getImageData());
        }
        else if(wxShareContent.getImagePath() != null && !wxShareContent.getImagePath().equals(""))
        {
            wxImageObject = new WXImageObject();
            wxImageObject.setImagePath(wxShareContent.getImagePath());
        }
        //设置缩略图
        if(wxShareContent.getThumbData()!=null)
        {
            // A caller's bitmap is not recycled (false), since the caller still owns it.
            thumb = bmpToByteArray(wxShareContent.getThumbData(), false);
        }
        else if(wxShareContent.getThumbPath()!=null && !wxShareContent.getThumbPath().equals(""))
        {
            // A bitmap decoded from the file here belongs to this code, so it is recycled after
            // compression.
            thumb = bmpToByteArray(wxShareContent.getThumbPath(), true);
        }

        // With neither image data nor a non-empty path there is nothing to share, and the method
        // returns without sending or calling back.
        if(wxImageObject != null)
            shareImage(wxImageObject, thumb, wxShareContent);
    }

    @Deprecated
    private static void shareImage(WXImageObject imgObj, byte[] thumb, XDWXShareObject wxShareContent){
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        msg.title = wxShareContent.getTitle();
        msg.description = wxShareContent.getDescription();
        // Without a thumbnail the message's thumbData keeps its default.
        if(thumb!=null)
            msg.thumbData = thumb;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = wxShareContent.getScene();
        WXAPIHelper.getWxApi().sendReq(req);
    }

    @Deprecated
    private static void shareMusic(XDWXShareObject wxShareContent) throws IOException {
        WXMusicObject music = new WXMusicObject();
        music.musicUrl = wxShareContent.getMusicUrl();

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = music;
        msg.title = wxShareContent.getTitle();
        msg.description = wxShareContent.getDescription();

        // Same thumbnail rule as images: bitmap first, then a non-empty file path; a conversion
        // failure throws before any request is sent.
        if(wxShareContent.getThumbData()!=null)
        {
            msg.thumbData = bmpToByteArray(wxShareContent.getThumbData(), false);
        }
        else if(wxShareContent.getThumbPath()!=null && !wxShareContent.getThumbPath().equals(""))
        {
            msg.thumbData = bmpToByteArray(wxShareContent.getThumbPath(), true);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("music");
        req.message = msg;
        req.scene = wxShareContent.getScene();
        WXAPIHelper.getWxApi().sendReq(req);
    }

    @Deprecated
    private static void shareVideo(XDWXShareObject wxShareContent) throws IOException {
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = wxShareContent.getVideoUrl();

        // The constructor taking the media object sets mediaObject, as the field assignment does
        // in the text and music builders.
        WXMediaMessage msg = new WXMediaMessage(video);
        msg.title = wxShareContent.getTitle();
        msg.description = wxShareContent.getDescription();

        if(wxShareContent.getThumbData()!=null) {
            msg.thumbData = bmpToByteArray(wxShareContent.getThumbData(), false);
        }
        else if(wxShareContent.getThumbPath()!=null && !wxShareContent.getThumbPath().equals(""))
        {
            msg.thumbData = bmpToByteArray(wxShareContent.getThumbPath(), true);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("video");
        req.message = msg;
        req.scene = wxShareContent.getScene();
        WXAPIHelper.getWxApi().sendReq(req);
    }

    @Deprecated
    private static void shareWeb(XDWXShareObject wxShareContent) throws IOException {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = wxShareContent.getWebPageUrl();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = wxShareContent.getTitle();
        msg.description = wxShareContent.getDescription();

        if(wxShareContent.getThumbData()!=null) {
            msg.thumbData = bmpToByteArray(wxShareContent.getThumbData(), false);
        }
        else if(wxShareContent.getThumbPath()!=null && !wxShareContent.getThumbPath().equals(""))
        {
            msg.thumbData = bmpToByteArray(wxShareContent.getThumbPath(), true);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = wxShareContent.getScene();
        WXAPIHelper.getWxApi().sendReq(req);
    }

    private static String buildTransaction(final String type) {
        // Appends the current millisecond time to the type label, e.g. "img" at time 123456 gives
        // "img123456"; a null label yields the bare time.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private static byte[] bmpToByteArray(String path, boolean needRecycle) throws IOException {

        // A file that cannot be opened, or that is no image, throws an IOException, which share()
        // reports through onWXShareFailed.
        Bitmap bitmap;
        // Try-with-resources closes the stream even when decoding throws.
        try (FileInputStream fis = new FileInputStream(path)) {
            bitmap = BitmapFactory.decodeStream(fis);
        }
        // BitmapFactory.decodeStream returns null rather than throwing for data it cannot decode,
        // so that case is turned into an IOException here.
        if (bitmap == null) {
            throw new IOException("Not an image: " + path);
        }

        return bmpToByteArray(bitmap, needRecycle);
    }
    private static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG setting; the byte count follows the bitmap's size, with
        // no scaling in this method.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
        // Recycling comes only after compress, because compress still reads the pixels; touching a
        // recycled bitmap would fail.
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        output.close();
        return result;
    }

    /**
     * onWXShareFailed is invoked on the share thread, not the caller's thread, with the
     * exception's toString() as the reason.
     */
    public interface XDWXShareCallback{
        public void onWXShareSucceed();
        public void onWXShareFailed(String reason);
    }
}
