/*
 * Nikon variant that changes only its image quality labels; all parsing, gating and setter
 * behaviour comes from NikonCamera unchanged.
 */
package com.briberix.bean;

import com.briberix.R;

import java.util.HashMap;

/**
 * 主要包含D850与之前不同的imageQualityMap
 */

public class NikonCameraD850 extends NikonCamera {
    public NikonCameraD850() {
        // The NikonCamera constructor runs first and builds every map, so this put replaces only
        // the "imageQuality" entry; the new map points the parent's keys at D850 resources, except
        // "JPEG Basic", and adds six more unknown-value keys that the parent's map would have sent
        // to the fallback.
        HashMap<String, Integer> imageQualityMap = new HashMap<>();
        imageQualityMap.put("JPEG Basic", R.string.image_quality_jpeg_basic);
        imageQualityMap.put("JPEG Normal", R.string.image_quality_D850_jpeg_normal);
        imageQualityMap.put("JPEG Fine", R.string.image_quality_D850_jpeg_fine);
        imageQualityMap.put("NEF (Raw)", R.string.image_quality_D850_NEF_raw);
        imageQualityMap.put("NEF+Basic", R.string.image_quality_D850_NEF_basic);
        imageQualityMap.put("NEF+Normal", R.string.image_quality_D850_NEF_normal);
        imageQualityMap.put("NEF+Fine", R.string.image_quality_D850_NEF_fine);
        imageQualityMap.put("Unknown value 0003", R.string.image_quality_D850_unknown_value_0003);
        imageQualityMap.put("Unknown value 0008", R.string.image_quality_D850_unknown_value_0008);
        imageQualityMap.put("Unknown value 0009", R.string.image_quality_D850_unknown_value_0009);
        imageQualityMap.put("Unknown value 000a", R.string.image_quality_D850_unknown_value_000a);
        imageQualityMap.put("Unknown value 000b", R.string.image_quality_D850_unknown_value_000b);
        imageQualityMap.put("Unknown value 000c", R.string.image_quality_D850_unknown_value_000c);
        imageQualityMap.put("Unknown value 000d", R.string.image_quality_D850_unknown_value_000d);

        optionLocalizedMap.put("imageQuality", imageQualityMap);
    }
}
