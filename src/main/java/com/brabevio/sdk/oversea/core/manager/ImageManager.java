/*
 * Singleton that loads and uploads per-role images. fetchRoleImage asks the server for a picture
 * path plus a review status and remark, loads baseUrl plus that path with Glide and reports the
 * bitmap; uploadRoleImage sends a file and reports the resulting URL and status; checkRoleImage
 * builds the image URL from the ids and loads it with no server call. Results go to a
 * TSdkFileCallback, failures become onFail messages, and server rejections and transport errors
 * also show a toast. A Handler with a listener field can deliver a decoded local file with status
 * 1, and clearImageCache empties Glide's memory and disk caches.
 */
package com.brabevio.sdk.oversea.core.manager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.brabevio.sdk.oversea.core.api.TSdkFileCallback;
import com.brabevio.sdk.oversea.core.common.entity.LoginDate;
import com.brabevio.sdk.oversea.core.http.ApiHttpClient;
import com.brabevio.sdk.oversea.core.http.ApiUrls;
import com.brabevio.sdk.oversea.core.http.callback.ApiCallback;
import com.brabevio.sdk.oversea.core.http.entity.ResponseDate;
import com.brabevio.sdk.oversea.core.utils.LogUtils;
import com.brabevio.sdk.oversea.core.utils.ToastUtils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageManager {
    private static ImageManager instance;
    /**
     * Read by the handler below; while it is null, decoded images are dropped.
     */
    private TSdkFileCallback listener;
    // 消息 1 携带本地图片路径，解码后回调给 listener
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 1 is handled and an empty path is ignored. new Handler() binds to the
            // thread that runs the constructor, that is the first caller of getInstance, which
            // must have a Looper or construction throws; decoding runs on that thread. decodeFile
            // returns null for an unreadable file, and that null still goes to the listener with
            // status 1.
            if (msg.what == 1) {
                String path = (String) msg.obj;
                if (!TextUtils.isEmpty(path)) {
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    if (listener != null) {
                        listener.onLoad(bitmap, 1, "get success");
                    }
                }
            }
        }
    };

    private ImageManager() {

    }

    /**
     * Creates the instance lazily under the class lock, so the handler field is built on whichever
     * thread makes the first call.
     */
    public static ImageManager getInstance() {
        synchronized (ImageManager.class) {
            if (instance == null)
                instance = new ImageManager();
            return instance;
        }
    }

    /**
     * Blocks the calling thread until Glide has the file for the URL in its disk cache, then
     * returns its absolute path, so it must not run on the main thread. Any failure, interruption
     * included, returns an empty string.
     */
    private String cacheImagePath(Activity activity, String urlOfImage) {
        FutureTarget<File> future = Glide.with(activity).load(urlOfImage).downloadOnly(200, 200);
        try {
            File file = future.get();
            LogUtils.d("获取缓存图片地址-->" + file.getAbsolutePath());
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 清理图片的内存缓存和磁盘缓存
     */
    public void clearImageCache(final Activity activity) {
        // Glide requires clearMemory on the main thread and clearDiskCache off it, so this method
        // must be called from the main thread; the disk clear finishes later with nothing to
        // signal completion.
        Glide.get(activity).clearMemory();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(activity).clearDiskCache();
            }
        }).start();
    }


    /**
     * 按角色获取图片，并回调审核状态和备注
     */
    public void fetchRoleImage(final Activity activity, final int p_id,
                               final int s_id, String role_id, final TSdkFileCallback fileCallback) {
        LoginDate loginDate = LoginCache.getInstance().getLoginDate();
        HashMap<String, String> params = new HashMap<>();
        // getLoginDate is dereferenced directly, so a login must already be cached before this is
        // called.
        params.put("uid", loginDate.getUid());
        params.put("role_id", role_id);
        params.put("p_id", p_id + "");
        params.put("s_id", s_id + "");
        params.put("type", "0");
        ApiHttpClient.getInstance().postSigned(ApiUrls.getUserImgUrl, params,
                new ApiCallback() {
                    @Override
                    public void onSuccess(int statusCode, ResponseDate response) {
                        if (response.getRet() == 1) {
                            try {
                                JSONObject jsonObject = new JSONObject(
                                        response.getDate());
                                final String pic = jsonObject.optString("pic");
                                final int status = jsonObject.optInt("status");
                                final String remark = jsonObject.optString("remark");
                                // No separator is added: with pic "/upload/x.jpg" the URL is
                                // baseUrl + "/upload/x.jpg", and a missing pic leaves baseUrl
                                // alone.
                                final String personUploadThumbUrl = ApiUrls.baseUrl + pic;
                                LogUtils.d("pic -->" + personUploadThumbUrl
                                        + "\nstatus -->" + status + "\n+remark:" + remark);
                                Glide.with(activity).load(personUploadThumbUrl)
                                        .asBitmap().into(new SimpleTarget<Bitmap>() {
                                    //在子线程中获取缓存图片的地址
                                    @Override
                                    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                                        // cacheImagePath blocks on a Future, so it runs on its own
                                        // thread; the callback below fires at once without waiting
                                        // for it.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                cacheImagePath(activity, personUploadThumbUrl);
                                            }
                                        }).start();

                                        // status and remark come from the server response, not
                                        // from Glide.
                                        if (fileCallback != null)
                                            fileCallback
                                                    .onLoad(resource, status, remark);
                                    }

                                    @Override
                                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                        // Glide can report a failure with a null exception, so the
                                        // message may be null.
                                        if (fileCallback != null)
                                            fileCallback.onFail(e != null ? e.getMessage() : null);
                                    }

                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (fileCallback != null)
                                    fileCallback.onFail(e.getMessage());
                            }
                        } else {
                            // Server rejections show a toast and fail the callback; a JSON parse
                            // error above fails it without a toast.
                            ToastUtils.showShort(response.getMsg());
                            if (fileCallback != null)
                                fileCallback.onFail(response.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        ToastUtils.showShort(error.getMessage());
                        if (fileCallback != null)
                            fileCallback.onFail(error.getMessage());

                    }
                });

    }

    public void uploadRoleImage(final Activity activity, int p_id,
                                int s_id, String role_id, File file, final TSdkFileCallback fileCallback) {
        // As in fetchRoleImage, a cached login is required, and the same uid, role_id, p_id, s_id
        // and type fields identify the image.
        LoginDate loginDate = LoginCache.getInstance().getLoginDate();
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", loginDate.getUid());
        params.put("role_id", role_id);
        params.put("p_id", p_id + "");
        params.put("s_id", s_id + "");
        params.put("type", "0");
        ApiHttpClient.getInstance().uploadFile(ApiUrls.uploadUserImgUrl, params,
                file, new ApiCallback() {
                    @Override
                    public void onSuccess(int statusCode, ResponseDate response) {
                        if (response.getRet() == 1) {
                            try {
                                JSONObject jsonObject = new JSONObject(
                                        response.getDate());
                                String pic = jsonObject.optString("pic");
                                int status = jsonObject.optInt("status");
                                // The URL is built the same way as in fetchRoleImage, with no
                                // separator between baseUrl and pic.
                                String personUploadThumbUrl = ApiUrls.baseUrl + pic;
                                LogUtils.d("pic -->" + pic
                                        + "\nstatus -->" + status);
                                if (fileCallback != null)
                                    fileCallback.onSuccess(
                                            personUploadThumbUrl, status);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (fileCallback != null)
                                    fileCallback.onFail(e.getMessage());
                            }
                        } else {
                            ToastUtils.showShort(response.getMsg());
                            if (fileCallback != null)
                                fileCallback.onFail(response.getMsg());
                        }
                    }

                    // Progress only reaches the base no-op and is not forwarded to fileCallback.
                    @Override
                    public void onUIProgress(int progress) {
                        super.onUIProgress(progress);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        ToastUtils.showShort(error.getMessage());
                        if (fileCallback != null)
                            fileCallback.onFail(error.getMessage());

                    }
                });

    }

    public void checkRoleImage(Activity activity, int p_id,
                               int s_id, String role_id, final TSdkFileCallback fileCallback) {
        // For p_id 3, s_id 7 and role_id "r9" this gives baseUrl +
        // "/upload/images/3/7/3_7_r9.jpg".
        String imagePath = ApiUrls.baseUrl + "/upload/images/" + p_id + "/"
                + s_id + "/" + p_id + "_" + s_id + "_" + role_id + ".jpg";
        LogUtils.d("role url->" + imagePath);
        Glide.with(activity)
                .load(imagePath)
                .asBitmap()
                .listener(new RequestListener<String, Bitmap>() {

                    // Maps the exact 404 message to a fixed review-failed text and passes any
                    // other message through unchanged.
                    @Override
                    public boolean onException(Exception e, String model,
                                               Target<Bitmap> target, boolean isFirstResource) {
                        // e is null when Glide got no exception, as on a decode failure
                        String message = e != null ? e.getMessage() : null;
                        if (e != null) {
                            e.printStackTrace();
                        }
                        if (fileCallback != null) {
                            if ("Request failed 404: Not Found".equals(message)) {
                                fileCallback.onFail("图片审核没通过");
                            } else {
                                fileCallback.onFail(message);
                            }
                        }
                        // The target below does not override onLoadFailed, so this listener is
                        // where fileCallback learns of a failure.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource,
                                                   String model, Target<Bitmap> target, boolean isFromMemoryCache,
                                                   boolean isFirstResource) {
                        // Returning false lets Glide hand the bitmap on to the target below, which
                        // reports it.
                        return false;
                    }
                }).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {

                // Status is fixed at 1 here, unlike fetchRoleImage, where the server supplies
                // status and remark.
                if (fileCallback != null)
                    fileCallback
                            .onLoad(resource, 1, "get success");
            }
        });
    }

}
