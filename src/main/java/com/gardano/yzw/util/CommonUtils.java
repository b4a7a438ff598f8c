package com.gardano.yzw.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.TextView;

import com.gardano.app.R;
import com.gardano.yzw.model.ShareIconText;
import com.telratix.lib.YiziApplication;
import com.telratix.lib.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class CommonUtils {
    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, context.getResources().getDisplayMetrics());
    }

    public static int pxToDp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static String formatDuration(int duration_in_s) {
        String dur_text = "00:00";
        if (duration_in_s <= 0)
            return dur_text;
        int x = duration_in_s / 60;
        if (x < 60) {
            int h = duration_in_s % 60;
            dur_text = padTwoDigits(x) + ":" + padTwoDigits(h);
        } else {
            x = x / 60;
            if (x > 99) {
                dur_text = "99:59:59";
            } else {
                int y = (duration_in_s - (3600 * x)) / 60;
                int z = duration_in_s - (3600 * x) - (60 * y);
                dur_text = padTwoDigits(x) + ":" + padTwoDigits(y) + ":"
                        + padTwoDigits(z);
            }
        }
        return dur_text;
    }

    private static String padTwoDigits(int n) {
        return (n >= 0 && n < 10) ? ("0" + Integer.toString(n)) : ("" + n);
    }
    
    /**
     * 截断名称：三字节字符计 2，其余计 1，总长超过 12 时截断
     * 
     * @param chat_name
     * @return
     */
    public static String truncateToWidth(String chat_name) {
        int count = chat_name.length();
        int total = 0;
        for (int i = 0; i < count; i++) {
            String s = chat_name.substring(i, i + 1);
            try {
                int l = s.getBytes("utf-8").length;
                if (l == 3) {
                    total += 2;
                } else {
                    total += 1;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (total > 12) {
                chat_name = chat_name.substring(0, i);
                break;
            }
        }
        return chat_name;
    }
	/**
	 * 判断用户是否是手机号
	 * 
	 * @param phone_number
	 * @return
	 */
	public static boolean isPhoneNumber(String phone_number) {
		return phone_number.matches("1[0-9][0-9]{9}");
	}
    /**
     * 判断验证码是否正确
     * @param verify_code
     * @return
     */
    public static boolean isVerifyCode(String verify_code) {
        return verify_code.matches("[0-9]{4}");
    }
	/**
	 * 判断密码是否有效
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isPasswordValid(String str) {
		Logger.log(str.length()+"");
		if (str != null && str.length() >= 6)
			return true;
		return false;
	}

	/**
	 * 调用系统方法打开指定文件
	 * 
	 * @param context
	 * @param filePath
	 */
	public static void openFile(Context context, String filePath) {
		String fileType = MimeTypeMap.getFileExtensionFromUrl(filePath);
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				fileType);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.parse(filePath);
		intent.setDataAndType(uri, type);
		context.startActivity(intent);
	}
	
    public static String getVersionName(Context mContext) {
        String versionName = "";
        try {
            versionName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
            if (versionName == null || versionName.length() <= 0) {
                versionName = "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }
    
    public static int getVersionCode(Context mContext) {
        int versionCode = 0;
        try {
            versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionCode;
    }

	/**
	 * 裁切图片
	 * 
	 * @param context
	 * @param inputUri
	 * @param aspectX
	 * @param aspectY
	 * @param request
	 */
	public static void cropImage(Activity context, Uri inputUri, int aspectX,
			int aspectY, int request) {
		// 启动图像裁剪
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(inputUri, "image/*");

		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("return-data", false);
		intent.putExtra("noFaceDetection", true);

		File f = new File(YiziApplication.getInstance().getCacheDirPath()
				+ "/myPhoto");
		if (!f.exists()) {
			f.mkdirs();
		}
		Uri corpuri = Uri.fromFile(new File(YiziApplication.getInstance()
				.getCacheDirPath() + "/myPhoto", "croptemp.jpg"));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, corpuri);

		context.startActivityForResult(intent, request);
	}

	/**
	 * 裁切图片（4:3）
	 * 
	 * @param context
	 * @param inputUri
	 * @param request
	 */
	public static void cropImageFourThree(Activity context, Uri inputUri,
			int request) {
		// 启动图像裁剪
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(inputUri, "image/*");

		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 4);
		intent.putExtra("aspectY", 3);
		intent.putExtra("return-data", false);
		intent.putExtra("noFaceDetection", true);

		File f = new File(YiziApplication.getInstance().getCacheDirPath()
				+ "/myPhoto");
		if (!f.exists()) {
			f.mkdirs();
		}
		Uri corpuri = Uri.fromFile(new File(YiziApplication.getInstance()
				.getCacheDirPath() + "/myPhoto", "croptemp.jpg"));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, corpuri);

		context.startActivityForResult(intent, request);
	}

	/**
	 * 选择图片
	 */
	public static void pickImageFromGallery(Activity context, int request) {
		// Start an activity for the user to pick a phot
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		context.startActivityForResult(intent, request);
	}

	/**
	 * 拍照
	 */
	public static void captureImage(Activity context, int request) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		PackageManager pm = context.getPackageManager();
		if (pm.getLaunchIntentForPackage("com.android.camera") != null) {
			intent.setPackage("com.android.camera");
		}
		File f = new File(YiziApplication.getInstance().getCacheDirPath()
				+ "/myPhoto");
		if (!f.exists()) {
			f.mkdirs();
		}
		File tempFile = new File(YiziApplication.getInstance().getCacheDirPath()
				+ "/myPhoto", "temp.jpg");
		if (tempFile.exists()) {
			tempFile.delete();
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		context.startActivityForResult(intent, request);
	}

	/**
	 * 功能：全角转半角
	 * 
	 * @param input
	 * @return
	 */
	public static String toHalfWidth(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
				c[i] = (char) (c[i] - 65248);

			}
		}
		String returnString = new String(c);

		return returnString;
	}

	/**
	 * 功能：测量字符串在 TextView 中的显示宽度（像素）
	 * 
	 * @param str
	 *            字符串
	 * @return 字符串的显示宽度
	 */
	public static int measureTextWidth(TextView textView, String str) {
		TextPaint paint = textView.getPaint();
		return (int) paint.measureText(str);
	}

	/**
	 * 分享的平台
	 * 
	 * @return
	 */
	public static List<ShareIconText> getShareIcons(boolean isShowWXFriend) {
		List<ShareIconText> shareIcons = new ArrayList<ShareIconText>();
		ShareIconText wx = new ShareIconText(R.drawable.share_wxfrend_icon,
				"微信好友");
		ShareIconText wx_circle = new ShareIconText(R.drawable.share_wxcircle_icon,
				"朋友圈");
		ShareIconText team = new ShareIconText(R.drawable.share_team_icon, "群组");
		shareIcons.add(wx);
		shareIcons.add(wx_circle);
		shareIcons.add(team);
		if (isShowWXFriend) {
            ShareIconText yzq = new ShareIconText(R.drawable.share_yzq_icon, "艺籽圈");
            shareIcons.add(yzq);
        }
		return shareIcons;
	}

	/**
	 * 返回不包含群组的ICON
	 * 
	 * @return
	 */
	public static List<ShareIconText> getDefaultShareIcons() {
		List<ShareIconText> shareIcons = new ArrayList<ShareIconText>();
		ShareIconText wx = new ShareIconText(R.drawable.share_wxfrend_icon,
				"微信好友");
		ShareIconText wx_circle = new ShareIconText(R.drawable.share_wxcircle_icon,
				"朋友圈");
		shareIcons.add(wx);
		shareIcons.add(wx_circle);

		return shareIcons;
	}

	/**bitmap保存
	 * @param url
	 * @param b
	 */
	public static void saveBitmap(String url, Bitmap b) {

		try {
			File file = new File(url);
			File f2 = new File(file.getParent());
			if (!f2.exists()) {
				f2.mkdirs();
			}
			if (file.exists()) {
				file.delete();
			} else
				file.createNewFile();

			FileOutputStream out = new FileOutputStream(file);
			try {
				b.compress(Bitmap.CompressFormat.PNG, 90, out);
				out.flush();
			} finally {
				out.close();
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
	}
	   /**
	 * 将有透明通道的图片转化为白色背景
	 */
	public static Bitmap flattenOnWhite(Bitmap canvasBitmap) {  
		if (canvasBitmap == null) {
			return null;
		}
	    final int w = canvasBitmap.getWidth(), h = canvasBitmap.getHeight();  
	    int[] pixels = new int[w * h];  
	    int index = 0;  
	  
	    for (int y = 0; y < h; ++y)  
	    {  
	        for (int x = 0; x < w; ++x)  
	        {  
	            pixels[index] = blendWithWhite(canvasBitmap.getPixel(x, y));  
	            ++index;  
	        }  
	    }  
	  
	    return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);  
	}  
	  
	private static int blendWithWhite(int alphaPixel) {
	    int alpha, red, green, blue;  
	  
	    alpha = Color.alpha(alphaPixel);  
	    red = Color.red(alphaPixel);  
	    green = Color.green(alphaPixel);  
	    blue = Color.blue(alphaPixel);  
	  
	    red = blendWithWhite(red, alpha);  
	    green = blendWithWhite(green, alpha);  
	    blue = blendWithWhite(blue, alpha);  
	  
	    return Color.rgb(red, green, blue);  
	}  
	  
	private static int blendWithWhite(int colorChannel, int alpha) {  
	    int newChannel = colorChannel * alpha / 255 + 255 - alpha;  
	  
	    if (newChannel > 0xFF)  
	    {  
	        newChannel = 0xFF;  
	    }  
	  
	    return newChannel;  
	}  

	/**
	 * 复制单个文件
	 * @param  oldPath String 原文件路径
	 * @param  newPath String 复制后路径
	 */
	public static void copyFile(String oldPath, String newPath) {
    try { 
        int  bytesum  =   0 ; 
        int  byteread  =   0 ; 
        File oldfile = new  File(oldPath); 
        File newfile=new File(newPath);
        if (!newfile.exists()) { //如果目标文件不存在则创建
            newfile.createNewFile();
        }
        if   (oldfile.exists())   {  //文件存在时 
            try (InputStream inStream = new FileInputStream(oldPath); //读入原文件
                    FileOutputStream fs = new FileOutputStream(newPath)) {
            byte []  buffer =   new   byte [ 1444 ]; 
            while   ((byteread  =  inStream.read(buffer))  !=   - 1 )   {
                bytesum  +=  byteread;  //字节数 文件大小 
                System.out.println(bytesum); 
                fs.write(buffer,  0 , byteread); 
            } 
            }
        } 
    }   catch   (Exception e)   { 
        System.out.println( "复制单个文件操作出错" ); 
        e.printStackTrace(); 
    } 
}
	/**获取外部存储路径
	 * @return String
	 */
	public static String getExternalStoragePath(){
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在

		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();
		}
		return sdDir == null ? null : sdDir.toString() ;
	
	}
	
	/**
	 * 将分转化为元
	 */
	public static String centsToYuan(String price) {
		String cur_price = "0";
		try {
			float f_cur_price = Float.parseFloat(price);
			if ((int) f_cur_price % 100 == 0) {
				cur_price = "" + (int) f_cur_price / 100;
			} else {
				cur_price = String.format("%.2f", f_cur_price / 100);
			}
		} catch (NumberFormatException e) {
		}

		return cur_price;
	}
	
	/**
	 * 将数值减半后格式化为字符串
	 */
	public static String formatHalf(String jin) {
		String cur_jin = "0";
		if (TextUtils.isEmpty(jin)) {
			return cur_jin;
		}
		float f_cur_jin = TextUtils.isEmpty(jin)?0.0f:Float
				.parseFloat(jin);
		if ((int) f_cur_jin % 2 == 0) {
			cur_jin = "" + (int) f_cur_jin / 2;
		} else {
			cur_jin = String.format("%.1f", f_cur_jin / 2);
		}

		return cur_jin;
	}
	
	/**弹出软键盘
	 */
	public static void showKeyboard(Context context,EditText mNickView) {
		InputMethodManager m = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		m.showSoftInput(mNickView, InputMethodManager.SHOW_IMPLICIT);

	}
}
