/*
 * Decodes bitmaps from a file path, a raw resource or a URL while keeping memory use down with
 * RGB_565 and a chosen inSampleSize. The sample size comes from a target width and height, from a
 * caller-given default, or from computeSampleSize with a 16384-pixel budget. When a size must be
 * computed, the image is decoded twice with the same Options: first with inJustDecodeBounds to
 * read only its size, then for real. The three *AfterCompress methods catch exceptions, log them
 * and return null.
 */
package com.zalnolor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalnolor.callcall.activity.CallCallApp;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 功能：解析图片的多个方法
 */
public class BitmapUtil {

    /**
     * 以最省内存的方式读取本地的图片
     * @param srcPath       图片路径
     * @param targetWidth   目标宽度
     * @param targetHeight  目标高度
     * @return
     */
    public static Bitmap getImage(String srcPath, int targetWidth, int targetHeight) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // These two flags let the pixel memory be reclaimed and re-decoded on older Android
        // versions; newer versions ignore them.
        newOpts.inPurgeable = true;
        newOpts.inInputShareable = true;
        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
        //开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        // The return value is thrown away; this pass only fills outWidth and outHeight.
        BitmapFactory.decodeFile(srcPath, newOpts);//此时返回bm为空

        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        int ww = targetWidth;
        int hh = targetHeight;
        //缩放比：宽、高缩放比的平均值
        int be = w / ww + h / hh >> 1;//be=1表示不缩放
        if (be <= 1) {
            be = 1;
        }

        // On screens narrower than 480 px, an image that would not be scaled is still halved.
        if(1 == be && SystemUtil.getScreenInfo(CallCallApp.getInstance()).screenWidth < 480){
            be = 2;
        }

        // The decoder uses a power-of-two value here, so a computed 3 acts like 2.
        newOpts.inSampleSize = be;//设置缩放比例
        //重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        return BitmapFactory.decodeFile(srcPath, newOpts);
    }


    /**
     * 以最省内存的方式读取本地的图片
     * @param srcPath           图片路径
     * @param targetWidth       目标宽度
     * @param targetHeight      目标高度
     * @param minInSampleSize   最小的压缩比例
     * @return
     */
    public static Bitmap getImage(String srcPath, int targetWidth, int targetHeight, int minInSampleSize) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inPurgeable = true;
        newOpts.inInputShareable = true;
        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
        //开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, newOpts);//此时返回bm为空

        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        int hh = targetHeight;
        int ww = targetWidth;
        //缩放比：宽、高缩放比的平均值
        int be = w / ww + h / hh >> 1;//be=1表示不缩放
        // minInSampleSize acts as a floor on the ratio; e.g. a computed 3 with a minimum of 4
        // becomes 4, and a computed 0 with a minimum of 2 becomes 2.
        if (be <= 1 && minInSampleSize <= 1) {
            be = 1;
        }

        if (be <= minInSampleSize)
        {
            be = minInSampleSize;
        }

        newOpts.inSampleSize = be;//设置缩放比例
        //重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        return BitmapFactory.decodeFile(srcPath, newOpts);
    }

    /**
     * 以最省内存的方式取得压缩过的图片
     *
     * @param resourceID        图片资源ID
     * @param defaultInSampleSize   默认的压缩比例
     * @param isUseDefault      是否使用默认的压缩比例
     * @param isSetColorModel   设置图片的色彩模式
     * @return
     */
    public static Bitmap getImgWithResAfterCompress(int resourceID, int defaultInSampleSize, boolean isUseDefault, boolean isSetColorModel)
    {
        Bitmap compressedImg = null;
        InputStream iS = null;
        try
        {
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            newOpts.inPurgeable = true;
            newOpts.inInputShareable = true;
            if(isSetColorModel)
            {
                newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
            }
            // This stream is kept for the final decode in both branches and is closed in finally.
            iS = CallCallApp.getInstance().getResources().openRawResource(resourceID);

            //直接设置压缩比例
            if(isUseDefault)
            {
                newOpts.inSampleSize = defaultInSampleSize;
            }
            else //计算合适的压缩比例
            {
                // The ratio needs the image's size, so its bounds are read first.
                newOpts.inJustDecodeBounds = true;
                // Reading bounds consumes a stream, so a second stream is used for the size pass
                // and iS is still unread for the real decode.
                InputStream bounds = CallCallApp.getInstance().getResources().openRawResource(resourceID);
                BitmapFactory.decodeStream(bounds, null, newOpts);
                bounds.close();
                newOpts.inJustDecodeBounds = false;
                // No minimum side, and at most 16384 pixels; e.g. a 1024x1024 image gives
                // sqrt(1048576 / 16384) = 8, which stays 8.
                int be = computeSampleSize(newOpts, -1, 16384);
                if (be <= 1 && defaultInSampleSize <= 1) {
                    be = 1;
                }

                // A defaultInSampleSize above the computed ratio replaces it, so it works as a
                // minimum.
                if (be <= defaultInSampleSize)
                {
                    be = defaultInSampleSize;
                }
                newOpts.inSampleSize = be;
            }
            compressedImg = BitmapFactory.decodeStream(iS, null, newOpts);
        }
        catch (Exception ex)
        {
            // Any failure, including a missing resource, is logged and null is returned.
            NLog.e("xr", "[BitmapUtil] getImgWithResAfterCompress Exception = " + ex.toString());
        }
        finally
        {
            try
            {
                // iS is null only if an exception occurred before the resource was opened.
                if(iS != null)
                {
                    iS.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return compressedImg;
    }

    /**
     * 压缩图片并缩略图
     * @param imageUrl  图片地址
     * @return 压缩过的图片
     */
    public static Bitmap getImgWithUrlAfterCompress(String imageUrl, int defaultInSampleSize, boolean isUseDefault, boolean isSetColorModel)
    {
        Bitmap compressedImg = null;
        InputStream iS = null;
        try
        {
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            newOpts.inPurgeable = true;
            newOpts.inInputShareable = true;
            if(isSetColorModel)
            {
                newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
            }

            URL imgUrl = new URL(imageUrl);
            // The connection's stream is kept for the final decode.
            HttpURLConnection connection = (HttpURLConnection) imgUrl.openConnection();
            iS = connection.getInputStream();

            //直接设置压缩比例
            if(isUseDefault)
            {
                newOpts.inSampleSize = defaultInSampleSize;
            }
            else //计算合适的压缩比例
            {
                // The ratio needs the image's size, so its bounds are read first.
                newOpts.inJustDecodeBounds = true;
                // The size pass opens a separate request to the same URL, so computing the ratio
                // fetches the image twice.
                InputStream bounds = imgUrl.openStream();
                BitmapFactory.decodeStream(bounds, null, newOpts);
                bounds.close();
                newOpts.inJustDecodeBounds = false;
                int be = computeSampleSize(newOpts, -1, 16384);
                if (be <= 1 && defaultInSampleSize <= 1) {
                    be = 1;
                }

                if (be <= defaultInSampleSize)
                {
                    be = defaultInSampleSize;
                }
                newOpts.inSampleSize = be;
            }
            compressedImg = BitmapFactory.decodeStream(iS, null, newOpts);
        }
        catch (Exception ex)
        {
            NLog.e("xr", "[BitmapUtil] getImgWithUrlAfterCompress Exception = " + ex.toString());
        }
        finally
        {
            try
            {
                if(iS != null)
                {
                    iS.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return compressedImg;
    }

    /**
     * 以最省内存的方式取得压缩过的图片
     *
     * @param path                  图片路径
     * @param defaultInSampleSize   默认的压缩比例
     * @param isUseDefault          是否使用默认的压缩比例
     * @param isSetColorModel       设置图片的色彩模式
     * @return
     */
    public static Bitmap getImgWithPathAfterCompress(String path, int defaultInSampleSize, boolean isUseDefault, boolean isSetColorModel)
    {
        Bitmap compressedImg = null;
        try
        {
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            newOpts.inPurgeable = true;
            newOpts.inInputShareable = true;
            if(isSetColorModel)
            {
                newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
            }

            //直接设置压缩比例
            if(isUseDefault)
            {
                newOpts.inSampleSize = defaultInSampleSize;
            }
            else //计算合适的压缩比例
            {
                // The ratio needs the image's size, so its bounds are read first.
                newOpts.inJustDecodeBounds = true;
                // A file path can simply be read again, so no separate stream is needed for the
                // size pass.
                BitmapFactory.decodeFile(path, newOpts);
                newOpts.inJustDecodeBounds = false;
                int be = computeSampleSize(newOpts, -1, 16384);
                if (be <= 1 && defaultInSampleSize <= 1) {
                    be = 1;
                }

                if (be <= defaultInSampleSize)
                {
                    be = defaultInSampleSize;
                }
                newOpts.inSampleSize = be;
            }
            compressedImg = BitmapFactory.decodeFile(path, newOpts);
        }
        catch (Exception ex)
        {
            NLog.e("xr", "[BitmapUtil] getImgWithPathAfterCompress Exception = " + ex.toString());
        }

        // Null when an exception occurred, and also whatever decodeFile returns when it cannot
        // decode the file.
        return compressedImg;
    }

    /**
     * 计算图片的压缩比例
     * @param options   传入option对象（里面保存了图片的尺寸信息）
     * @param minSideLength 最小边长，-1表示没有
     * @param maxNumOfPixels 最多像素，-1表示没有
     * @return 根据最小边长来计算压缩比例
     */
    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels)
    {
        int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);

        // 计算使用最省内存的bitmap对象的比率
        int roundedSize;
        // Ratios up to 8 are rounded up to a power of two (3 becomes 4, 5 becomes 8). Larger
        // ratios are rounded up to a multiple of 8 (9 becomes 16, 28 becomes 32).
        if (initialSize <= 8)
        {
            roundedSize = 1;
            while (roundedSize < initialSize)
            {
                roundedSize <<= 1;  // 即乘以2
            }
        } else
        {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    public static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels)
    {
        double w = options.outWidth;
        double h = options.outHeight;

        // Smallest ratio that keeps the pixel count within maxNumOfPixels; e.g. 4000x3000 with
        // 16384 gives ceil(sqrt(732.4)) = 28.
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        // Largest ratio that keeps both sides at least minSideLength; with no minimum it is capped
        // at 128.
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));

        if (upperBound < lowerBound)
        {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        // With both limits off the ratio is 1. With only the pixel budget the lower bound is used;
        // otherwise the upper bound is used.
        if ((maxNumOfPixels == -1) && (minSideLength == -1))
        {
            return 1;
        } else if (minSideLength == -1)
        {
            return lowerBound;
        }
        else
        {
            return upperBound;
        }
    }
}
