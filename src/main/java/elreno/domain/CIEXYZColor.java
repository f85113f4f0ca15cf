package elreno.domain;

import android.graphics.Color;

/**
 * An XYZ color on a 0–100 scale, converted to and from 8-bit sRGB.
 */
public class CIEXYZColor {
    // Boundary for RGB conversions
    private static final double RGB_BOUNDARY = 0.04045;
    // Boundary for XYZ conversions
    private static final double XYZ_BOUNDARY = .0031308;

    public double x;
    public double y;
    public double z;

    public CIEXYZColor(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Converts 8-bit RGB color (e.g., value of Color.RED) values to a XYZ color object.
     * @param r Red 8-bit primary (0-255) color value
     * @param g Green 8-bit primary (0-255) color value
     * @param b Blue 8-bit primary (0-255) color value
     * @return CIEXYZ Color Object
     */
    public static CIEXYZColor rgb(int r, int g, int b) {
        double x, y, z;
        double varR = ((double)r / 255);
        double varG = ((double)g / 255);
        double varB = ((double)b / 255);
        // Removes sRGB gamma so that the matrix below works on linear light.
        varR = convertVarRGBInternal(varR);
        varG = convertVarRGBInternal(varG);
        varB = convertVarRGBInternal(varB);
        // Scaled so that white (255, 255, 255) gives Y = 0.2126 + 0.7152 + 0.0722 = 1.0, times
        // 100, which is 100.
        varR = varR * 100;
        varG = varG * 100;
        varB = varB * 100;
        x = (varR * 0.4124) + (varG * 0.3576) + (varB * 0.1805);
        y = (varR * 0.2126) + (varG * 0.7152) + (varB * 0.0722);
        z = (varR * 0.0193) + (varG * 0.1192) + (varB * 0.9505);
        return new CIEXYZColor(x, y, z);
    }

    /**
     * Converts Android 32-bit RGB (Including alpha transparencies, e.g., Color.RED) color value to a XYZ color
     * object.
     * @param argb The Red, Green, Blue and Alpha color value as a 32 bit integer.
     * @return CIEXYZ Color Object
     */
    public static CIEXYZColor rgb(int argb) {
       // Alpha is dropped; only the red, green and blue channels are converted.
       return CIEXYZColor.rgb(Color.red(argb), Color.green(argb), Color.blue(argb));
    }

    /**
     * Inverse of rgb(int, int, int). The casts truncate, e.g. 254.9 becomes 254, so a round trip
     * can lose one step per channel.
     */
    public static int rgb(CIEXYZColor c) {
        double varX = (c.x / 100);
        double varY = (c.y / 100);
        double varZ = (c.z / 100);
        double varR = (varX * 3.2405) + (varY * -1.5372) + (varZ * -0.4986);
        double varG = (varX * -0.9689) + (varY * 1.8758) + (varZ * .0415);
        double varB = (varX * .0557) + (varY * -0.2040) + (varZ * 1.0570);
        varR = convertVarXYZInternal(varR);
        varG = convertVarXYZInternal(varG);
        varB = convertVarXYZInternal(varB);
        int r = Math.max(0, Math.min(255, (int) (255 * varR)));
        int g = Math.max(0, Math.min(255, (int) (255 * varG)));
        int b = Math.max(0, Math.min(255, (int) (255 * varB)));
        return Color.rgb(r,g,b);
    }

    private static double convertVarXYZInternal(double varXYZ) {
        double varXYZPrime;
        if (varXYZ > XYZ_BOUNDARY) {
           varXYZPrime = (1.055 * Math.pow(varXYZ, (1.0/2.4)) - 0.055);
        } else {
            // Linear segment near black, the counterpart of convertVarRGBInternal's division by
            // 12.92.
            varXYZPrime = (12.92 * varXYZ);
        }
        return varXYZPrime;
    }

    private static double convertVarRGBInternal(double varRGB) {
        double varRGBPrime;
        if (varRGB > RGB_BOUNDARY) {
            varRGBPrime = Math.pow(((varRGB + 0.055) / 1.055), 2.4) ;
        } else {
            varRGBPrime =  varRGB / 12.92;
        }
        return varRGBPrime;
    }
}
