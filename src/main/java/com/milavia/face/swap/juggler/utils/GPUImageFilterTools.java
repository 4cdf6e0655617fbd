/*
 * Holds the adjustable GPUImage filters as an enum. showDialog returns the types in declaration
 * order without NORMAL, and createFilterForType builds a filter with a starting value for a type.
 * FilterAdjuster then maps a 0-100 slider value onto that filter's parameter. The adjuster picks
 * its setter by the filter's runtime class, so a new type needs a case in both createFilterForType
 * and adjust.
 */
package com.milavia.face.swap.juggler.utils;

import android.content.Context;
import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * The adjustable filters at the end of the filter strip (positions from 19): their types,
 * how each is made and how a 0-100 progress maps onto its parameter.
 */
public class GPUImageFilterTools {

    /** The adjustable filters, in strip order. */
    public static FilterList showDialog(Context context, OnGpuImageFilterChosenListener listener) {
        FilterList list = new FilterList();
        for (FilterType type : FilterType.values()) {
            // Leaves out NORMAL, so the list holds the ten other types in enum order, CONTRAST
            // first.
            if (type != FilterType.NORMAL) {
                list.filters.add(type);
            }
        }
        return list;
    }

    public static GPUImageFilter createFilterForType(Context context, FilterType type) {
        switch (type) {
            case CONTRAST:
                // Contrast, saturation and gamma start at 1, and brightness, exposure and
                // sharpness at 0. Under the adjuster's ranges these match progress 50, except
                // gamma at about 33 (1 on 0 to 3).
                return new GPUImageContrastFilter(1.0f);
            case BRIGHTNESS:
                return new GPUImageBrightnessFilter(0.0f);
            case SATURATION:
                return new GPUImageSaturationFilter(1.0f);
            case EXPOSURE:
                return new GPUImageExposureFilter(0.0f);
            case HUE:
                // Hue starts at 90 degrees, which the adjuster reaches at progress 25 on its 0-360
                // range.
                return new GPUImageHueFilter(90.0f);
            case GAMMA:
                return new GPUImageGammaFilter(1.0f);
            case SHARPEN:
                return new GPUImageSharpenFilter(0.0f);
            case SEPIA:
                // Sepia starts at intensity 1, halfway along the adjuster's 0-2 range.
                return new GPUImageSepiaFilter(1.0f);
            case VIGNETTE:
                // Center (0.5, 0.5), black, vignette start 0.3 and end 0.75; the adjuster moves
                // only the start, over 0 to 1.
                return new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0f, 0f, 0f}, 0.3f, 0.75f);
            case PIXELATION:
                // Keeps the library's default pixel size.
                return new GPUImagePixelationFilter();
            default:
                // A type without a case gets the pass-through base filter, which adjust leaves
                // alone because no branch matches it.
                return new GPUImageFilter();
        }
    }

    public interface OnGpuImageFilterChosenListener {
        void onGpuImageFilterChosenListener(GPUImageFilter filter);
    }

    public enum FilterType {
        NORMAL("Normal"), CONTRAST("Contrast"), BRIGHTNESS("Brightness"), SATURATION("Saturation"),
        EXPOSURE("Exposure"), HUE("Hue"), GAMMA("Gamma"), SHARPEN("Sharpen"), SEPIA("Sepia"),
        /**
         * The labels, returned by toString, differ from the constant names only for PIXELATION.
         */
        VIGNETTE("Vignette"), PIXELATION("Pixelate");

        private final String label;

        FilterType(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    public static class FilterList {
        public List<FilterType> filters = new ArrayList<FilterType>();
    }

    /** Maps a 0-100 progress (clamped) onto the range of the filter's parameter. */
    public static class FilterAdjuster {
        private final GPUImageFilter filter;

        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }

        public void adjust(int percentage) {
            // Only the first matching class is set, and a filter of none of these classes is left
            // unchanged. The pixel size runs from 1 at progress 0 to 100 at progress 100, so 50
            // gives 50.5.
            if (filter instanceof GPUImageContrastFilter) {
                ((GPUImageContrastFilter) filter).setContrast(range(percentage, 0.0f, 2.0f));
            } else if (filter instanceof GPUImageBrightnessFilter) {
                ((GPUImageBrightnessFilter) filter).setBrightness(range(percentage, -1.0f, 1.0f));
            } else if (filter instanceof GPUImageSaturationFilter) {
                ((GPUImageSaturationFilter) filter).setSaturation(range(percentage, 0.0f, 2.0f));
            } else if (filter instanceof GPUImageExposureFilter) {
                ((GPUImageExposureFilter) filter).setExposure(range(percentage, -2.0f, 2.0f));
            } else if (filter instanceof GPUImageHueFilter) {
                ((GPUImageHueFilter) filter).setHue(range(percentage, 0.0f, 360.0f));
            } else if (filter instanceof GPUImageGammaFilter) {
                ((GPUImageGammaFilter) filter).setGamma(range(percentage, 0.0f, 3.0f));
            } else if (filter instanceof GPUImageSharpenFilter) {
                ((GPUImageSharpenFilter) filter).setSharpness(range(percentage, -4.0f, 4.0f));
            } else if (filter instanceof GPUImageSepiaFilter) {
                ((GPUImageSepiaFilter) filter).setIntensity(range(percentage, 0.0f, 2.0f));
            } else if (filter instanceof GPUImageVignetteFilter) {
                ((GPUImageVignetteFilter) filter).setVignetteStart(range(percentage, 0.0f, 1.0f));
            } else if (filter instanceof GPUImagePixelationFilter) {
                ((GPUImagePixelationFilter) filter).setPixel(range(percentage, 1.0f, 100.0f));
            }
        }

        public static float range(int percentage, float start, float end) {
            // Clamps out-of-range progress, so -5 acts as 0 and 150 as 100.
            int p = Math.max(0, Math.min(100, percentage));
            // Linear interpolation. For contrast (0 to 2), progress 75 gives 0 + 2 × 75 / 100 =
            // 1.5, computed in float because end - start is a float.
            return start + (end - start) * p / 100.0f;
        }
    }
}
