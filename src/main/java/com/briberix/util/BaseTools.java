/*
 * Static helpers for the camera client: media type checks by extension, URL encoding and decoding,
 * GMT timestamp formatting, conversion between shutter speed notations, in-place list filtering
 * against other lists, photo membership tests, dotted version comparison and model-specific scene
 * filtering. The methods keep no state of their own; filterScene alone reads outside state, the
 * current camera model from CameraManager.
 */
package com.briberix.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.WindowManager;

import com.briberix.config.PhotoInfo;
import com.briberix.manager.CameraManager;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class BaseTools {
	/**
	 * Determines whether the image or video
	 * @param form
	 * @return whether video
	 */
	public static boolean isVideo(String form) {
		// Expects the extension alone with its dot, e.g. ".mp4" matches but "clip.mp4" does not;
		// isVideoMedia takes full names.
		if (form.equalsIgnoreCase(".MOV")
				|| form.equalsIgnoreCase(".AVI")
				|| form.equalsIgnoreCase(".MP4")) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean isVideoMedia(String form) {
		// Lower-cased first so the suffix test ignores case, e.g. "IMG.MOV" counts as video.
		form = form.toLowerCase();
		if (form.endsWith(".mov")
				|| form.endsWith(".mp4")
				|| form.endsWith(".avi")) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Auto-Restart the application 
	 * @param context
	 */
	public static void restartAPP(Activity context) {
		// Launch intent for this same package; CLEAR_TOP drops activities above an existing
		// instance of the launch activity.
		Intent i = context.getBaseContext().getPackageManager()
				.getLaunchIntentForPackage(
						context.getBaseContext().getPackageName());
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(i);
	}
	
	public static int getScreenHeight(Activity activity) { 
	    WindowManager wm = activity.getWindowManager(); 
	    int height = wm.getDefaultDisplay().getHeight(); 
	    return height;
	}

	public static int getScreenWidth(Activity activity) { 
	    WindowManager wm = activity.getWindowManager(); 
	    int width = wm.getDefaultDisplay().getWidth(); 
	    return width;
	}
	
	public static String toURLEncoded(String param) {
	    // Null or empty input is logged and yields an empty string rather than an exception.
	    if (param == null || param.equals("")) {
	        Log.e("Briberix", "toURLEncoded error:"+param);
	        return "";
	    }
	    try {
	        String str = new String(param.getBytes(), "UTF-8");
	        // URLEncoder turns spaces into "+" and non-ASCII characters into UTF-8 percent
	        // escapes, e.g. "a b" gives "a+b".
	        return URLEncoder.encode(str, "UTF-8");
	    } catch (Exception e) {
	        Log.e("Briberix", "toURLEncoded error:"+param, e);
	    }
	 
	    return "";
	}
	
	public static String toURLDecoded(String param) {
	    if (param == null || param.equals("")) {
	        Log.e("Briberix", "toURLDecoded error:"+param);
	        return "";
	    }
	    try {
	        String str = new String(param.getBytes(), "UTF-8");
	        // Reverses that encoding; a malformed escape throws and lands in the catch below,
	        // giving an empty string.
	        return URLDecoder.decode(str, "UTF-8");
	    } catch (Exception e) {
	        Log.e("Briberix", "toURLDecoded error:"+param, e);
	    }
	 
	    return "";
	}

	/**
	 * Formats a timestamp in seconds as a GMT date string.
	 * 
	 * @param time
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getPreciseData(String time) {
		 SimpleDateFormat sdr = new SimpleDateFormat(
		 "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		 sdr.setTimeZone(TimeZone.getTimeZone("GMT0"));
		 // Expects whole seconds; non-integer text throws NumberFormatException, which is not
		 // caught here.
		 int nTime = Integer.parseInt(time);
		 // The long literal makes the product long, so e.g. 2000000000 seconds does not overflow
		 // int.
		 String times = sdr.format(new Date(nTime*1000l));
		return times;
	}
	
	/**
	 * Valid shutter speed into arithmetic shutter speed
	 * @param num
	 * @return
	 */
	public static String toFraction(String num){
		try{
			//Remove the s suffix
			num = num.replace("s","");
			double number=Double.valueOf(num);
			if(number<1){
				// Speeds under a second become a rounded reciprocal, e.g. "0.004s" gives 1/0.004 =
				// 250, so "1/250".
				int temp = (int) Math.round(1/number);
				num = "1/"+temp;
			} else {
				// Longer speeds keep one decimal, e.g. "2s" gives "2.0".
				DecimalFormat df = new DecimalFormat("######0.0");
				num = ""+df.format(number);
			}
			}catch (Exception e) {
				Log.e("Briberix","toFraction Exception"+e.toString());
			}
			return num;
		
	}
	
	public static float getShutterSpeed(String rawShutterSpeed) {
		// Returned unchanged when the "s" or fraction branch fails to parse.
		float result = 1.0f;
		if (rawShutterSpeed==null) {
			// Null gives 0 rather than the 1.0 fallback.
			return 0.0f;
		} else if (rawShutterSpeed.endsWith("s")) {
			String replacedStr = rawShutterSpeed.replace("s","");
			try {
				result = Float.valueOf(replacedStr);
			} catch (NumberFormatException e) {

			}
		} else if (rawShutterSpeed.contains("/")) {
			List<String> temp = new ArrayList<String>();
			temp.addAll(Arrays.asList(rawShutterSpeed.split("/")));
			try {
		    	// E.g. "1/250" gives 0.004; a missing or unparseable part leaves the 1.0 fallback.
		    	result = Float.valueOf(temp.get(0)) / Float.valueOf(temp.get(1));
			} catch (Exception e) {
				
			}
		} else {
			// A plain number such as "30" parses directly; unlike the other branches, unparseable
			// text here throws NumberFormatException to the caller.
			result = Float.valueOf(rawShutterSpeed);
		}
		return result;
	}

	public static String toDecimal(String num){
		try{
			// Only fractions are converted; null and any other text come back unchanged.
			if (num!=null&&num.contains("/")) {
				String[] temp = num.split("/");
				if (temp.length >= 2) {
					double numerator = Double.valueOf(temp[0]);
					double denominator = Double.valueOf(temp[1]);
					double number = numerator/denominator;
					// Fractions below one stay as written, e.g. "1/250"; larger ones become one
					// decimal, e.g. "10/4" gives "2.5".
					if(number<1){
						return num;
					}
					DecimalFormat df = new DecimalFormat("######0.0");  
					num = ""+df.format(number);
		    	}
			}
		} catch (Exception e) {
		}
		// After a parse failure the input is returned unchanged.
		return num;
	}


	/**
	 * Formatting Resolution
	 * @param width
	 * @param height
	 * @return
	 */
	public static String getExifSize(String width,String height)
	{
		// E.g. "6000" and "4000" give "6000×4000", joined by the multiplication sign rather than
		// the letter x.
		return width + "×" + height;
	}

	/**
	 * Deduplicates in place, keeping the first occurrence of each value and returning the same
	 * list; null returns null.
	 */
	public static List<String> removeRepeat(List<String> list) {
		if (list != null) {
            for (int i=0;i<list.size();i++) {
            	for (int j=i+1;j<list.size();j++) {
            		if (list.get(j).equals(list.get(i))) {
            			list.remove(j);
            			// Steps back so the element shifted into slot j is compared as well, e.g.
            			// [a, b, a, a] ends as [a, b].
            			j--;
            		}
            	}
            }
        }
		return list;
	}

	/**
	 * Removes from list, in place, each element equal to some entry of list2, e.g. [A, B, C] with
	 * [B] gives [A, C]; if either list is null, list is returned untouched.
	 */
	public static List<String> removeRepeat(List<String> list,List<String> list2) {
		if (list != null && list2 != null) {
			for (int i=0;i<list.size();i++) {
            	for (int j=0;j<list2.size() && i<list.size();j++) {
            		if (list.get(i).equals(list2.get(j))) {
            			// Removes by value, which drops the first equal element; any earlier equal
            			// element would already have matched and been removed, so this is the one
            			// at i.
            			list.remove(list.get(i));
            			// After a removal, i steps back so the outer i++ returns to slot i and
            			// checks the element shifted into it against list2 from the start; at i =
            			// 0 it becomes -1 and the inner loop breaks for the same effect.
            			if (i >= 1) {
							i = i - 1;
						} else {
							i = -1;
							break;
						}
            		}
            	}
            }
		}
		return list;
	}

	/**
	 * The same in-place removal as the two-list removeRepeat, plus two aliases: "Children" in
	 * list2 also removes "Child", and "Macro" also removes "Close up".
	 */
	public static List<String> removeScene(List<String> list,List<String> list2) {
		if (list != null && list2 != null) {
			for (int i=0;i<list.size();i++) {
            	for (int j=0;j<list2.size() && i<list.size();j++) {
            		if (list.get(i).equals(list2.get(j))) {
            			list.remove(list.get(i));
            			if (i >= 1) {
							i = i - 1;
						} else {
							i = -1;
							break;
						}
            		} else if (list2.get(j).equals("Children")&&list.get(i).equals("Child")) {
            			list.remove(list.get(i));
            			if (i >= 1) {
							i = i - 1;
						} else {
							i = -1;
							break;
						}
            		} else if (list2.get(j).equals("Macro")&&list.get(i).equals("Close up")) {
            			list.remove(list.get(i));
            			if (i >= 1) {
							i = i - 1;
						} else {
							i = -1;
							break;
						}
            		}
            	}
            }
		}
		return list;
	}

	/**
	 * Case-insensitive membership test; false for a null list or string and for an empty list.
	 */
	public static boolean containsIgnoreCase(List<String> list, String string) {
		if (list != null && string != null) {
			boolean result = false;
            for (int i=0;i<list.size();i++) {
            	if (list.get(i).equalsIgnoreCase(string)) {
					result = true;
					break;
				}
            }
            return result;
		} else {
			return false;
		}
	}

	/**
	 * Matches on name alone, ignoring case, so the same name with a different form counts as
	 * present.
	 */
	public static boolean containsIgnoreForm(List<PhotoInfo> list, PhotoInfo photo) {
		if (list != null && photo != null) {
			boolean result = false;
            for (int i=0;i<list.size();i++) {
            	if (list.get(i).name.equalsIgnoreCase(photo.name)) {
					result = true;
					break;
				}
            }
            return result;
		} else {
			return false;
		}
	}

	/**
	 * Both name and form must match, ignoring case.
	 */
	public static boolean contains(List<PhotoInfo> list, PhotoInfo photo) {
		if (list != null && photo != null) {
			boolean result = false;
            for (int i=0;i<list.size();i++) {
            	if (photo.name.equalsIgnoreCase(list.get(i).name) &&
            		photo.form.equalsIgnoreCase(list.get(i).form)) {
					result = true;
					break;
				}
            }
            return result;
		} else {
			return false;
		}
	}

	/**
	 * True only when online is the higher version, comparing dot-separated numeric parts; equal
	 * strings or a null argument give false.
	 */
	public static boolean newVersion(String local, String online) {
		if (local == null || online == null || local.equals(online)) {
			return false;
		} else {
			String[] localList = local.split("\\.");
			String[] onlineList = online.split("\\.");
			int count;
			// Only as many parts as the shorter version has are compared, so "1.2" against "1.2.1"
			// matches on both parts and yields false.
			if (localList.length < onlineList.length) {
				count = localList.length;
			} else {
				count = onlineList.length;
			}
			for (int i=0; i < count; i++) {
				// The first differing part decides, compared as numbers rather than text, e.g.
				// local "1.2.3" and online "1.10" differ at 10 > 2, giving true; a non-numeric
				// part throws NumberFormatException.
				if (Integer.parseInt(onlineList[i]) > Integer.parseInt(localList[i])) {
					return true;
				} else if (Integer.parseInt(onlineList[i]) < Integer.parseInt(localList[i])) {
					return false;
				} 
			}
		}
		return false;
	}

	public static List<String> filterScene(List<String> scene) {
		// Reads the current camera's model, so the camera configuration must be loaded before this
		// is called.
		String model = CameraManager.getInstance().getCameraConfig().getCameraModel();
		List<String> result = new ArrayList<String>();
		// Only the four listed models are filtered; for any other model the input list itself
		// comes back, not a copy.
		if (model.equalsIgnoreCase("D5100") ||
			model.equalsIgnoreCase("D5200") ||
			model.equalsIgnoreCase("D5500") ||
			model.equalsIgnoreCase("D7000")) {
			if (model.equalsIgnoreCase("D5500")) {
				for (String choices : scene) {
					// This model keeps the named scenes and drops only the three "Unknown value"
					// entries.
					if (!choices.equalsIgnoreCase("Unknown value 000a") 
						&& !choices.equalsIgnoreCase("Unknown value 000b")
						&& !choices.equalsIgnoreCase("Unknown value 000c")) {
						result.add(choices);
					}
				}
				return result;
			} else {
				for (String choices : scene) {
					// The other three models also lose Portrait, Landscape, Child, Sports and
					// Close up, compared ignoring case.
					if (!choices.equalsIgnoreCase("Unknown value 000a") 
						&& !choices.equalsIgnoreCase("Unknown value 000b")
						&& !choices.equalsIgnoreCase("Unknown value 000c")
						&& !choices.equalsIgnoreCase("Portrait")
						&& !choices.equalsIgnoreCase("Landscape")
						&& !choices.equalsIgnoreCase("Child")
						&& !choices.equalsIgnoreCase("Sports")
						&& !choices.equalsIgnoreCase("Close up")) {
						result.add(choices);
					}
				}
				return result;
			}
		} else {
			return scene;
		}

	}
}
