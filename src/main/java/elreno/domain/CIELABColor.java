/*
 * Holds a color in CIELAB coordinates, converted from CIE XYZ against the D65 2-degree reference
 * white, and measures how far apart two colors are. Three delta-E measures are offered: plain
 * Euclidean distance (CIE76), CIE94, and CIEDE2000. CIE94 reuses the CIE76 result to get its hue
 * term. different() treats two colors as distinct when their CIEDE2000 distance is above 14.
 */
package elreno.domain;

public class CIELABColor {
    // Boundary for CIELAB conversions (Y/Yn)
    private static final double CIELAB_BOUNDARY = .008856;
    // Boundary for CIEDE2000
    private static final double CIEDE2000_BOUNDARY = 14.0d;
    // Reference white point (D65 2 degrees)
    private static final double refX = 95.047;
    private static final double refY = 100.000;
    private static final double refZ = 108.883;
    /**
     * Lightness; 0 for black and 100 for the reference white.
     */
    public double LStar;
    public double aStar;
    public double bStar;
    // CIEDE2000 weighting factors
    private static final double K_SUB_L = 1;
    private static final double K_SUB_C = 1;
    private static final double K_SUB_H = 1;
    // CIE94 weighting factors
    private static final double K_SUB_1 = 0.045d;
    private static final double K_SUB_2 = 0.015d;

    public CIELABColor(CIEXYZColor c) {
        this(c.x, c.y, c.z);
    }

    /**
     * Example: XYZ equal to the reference white (95.047, 100, 108.883) gives ratios of 1, which
     * stay 1 after conversion, so L* = 116 - 16 = 100 and a* = b* = 0.
     */
    public CIELABColor(double x, double y, double z) {
        // Convert XYZ to CIELAB
        double varX = x / refX;
        double varY = y / refY;
        double varZ = z / refZ;
        varX = convertVarCIELabInternal(varX);
        varY = convertVarCIELabInternal(varY);
        varZ = convertVarCIELabInternal(varZ);
        LStar = (116 * varY) - 16;
        aStar = 500 * (varX - varY);
        bStar = 200 * (varY - varZ);
    }

    /**
     * Ratios above the boundary take the cube root; smaller ones use the linear part 7.787t +
     * 16/116. For t = 0 this gives 16/116, so L* comes out as exactly 0 for black.
     */
    private double convertVarCIELabInternal(double varCieLab) {
        if (varCieLab > CIELAB_BOUNDARY) {
            varCieLab = Math.pow(varCieLab, (1d/3d));
        } else {
            varCieLab = (7.787 * varCieLab) + (16d/116d);
        }
        return varCieLab;
    }


    /**
     * Based on CIE delta-E2000.
     * @param c2 Color to make color difference with
     * @return True if colors are Different, false if colors are Same.
     */
    public boolean different(CIELABColor c2) {
        // Uses a strict greater-than, so a distance of exactly 14 counts as the same color.
        return getCIEDE2000Difference(c2) > CIEDE2000_BOUNDARY;
    }

    /**
     * CIE76 Difference = Basic Euclidian Distance.
     * @param c2 Color to make color difference with
     * @return CIE76 Delta-E difference
     */
    public double getCIE76Difference(CIELABColor c2) {
        double diff;

        diff = Math.pow(c2.LStar - this.LStar, 2) +
                Math.pow(c2.aStar - this.aStar, 2) +
                Math.pow(c2.bStar - this.bStar, 2);

        // Take the square root of the sum
        return Math.sqrt(diff);
    }

    /**
     * CIE94 Difference.
     * @param c2 Color to make color difference with
     * @return CIE94 Delta-E difference
     */
    public double getCIE94Difference(CIELABColor c2)  {
        double deltaLStar;
        double deltaCStar;
        double deltaHStar;
        double deltaEStar;
        double c1c2ab;
        double c1ab;
        double c2ab;
        double sSubC;
        double sSubH;

        // The chroma weights below use only this color's chroma c1ab, so swapping receiver and
        // argument can give a different result.
        deltaLStar = this.LStar - c2.LStar;

        c1ab = Math.sqrt(Math.pow(this.aStar,2) + Math.pow(this.bStar,2));
        c2ab = Math.sqrt(Math.pow(c2.aStar,2) + Math.pow(c2.bStar,2));

        c1c2ab = c1ab - c2ab;
        deltaCStar = c1c2ab;

        deltaEStar = this.getCIE76Difference(c2);

        // The hue difference is not computed from hue angles. It is whatever remains of the
        // squared CIE76 distance after the lightness and chroma differences are removed.
        deltaHStar =
                Math.sqrt(
                        Math.pow(deltaEStar, 2) -
                                Math.pow(deltaLStar, 2) -
                                Math.pow(deltaCStar, 2));

        // Both weights grow with the chroma of this color. Differences between highly saturated
        // colors therefore count for less than the same differences between muted ones.
        sSubC = 1 + (K_SUB_1 * c1ab);
        sSubH = 1 + (K_SUB_2 * c1ab);
        double deltaE =
                Math.sqrt(
                        Math.pow((deltaLStar / K_SUB_L),2) +
                                Math.pow((deltaCStar / (K_SUB_C * sSubC)),2) +
                                Math.pow((deltaHStar / (K_SUB_H * sSubH)),2));

        return deltaE;
    }

    /**
     * CIEDE2000 Difference.
     *
     * @param c2 Color to make color difference with
     * @return CIEDE2000 Delta-E difference
     */
    public double getCIEDE2000Difference(CIELABColor c2) {
        double deltaHPrime;
        // The lightness weight sSubL is 1 when the mean lightness is 50 and grows as the mean
        // moves toward black or white.
        double deltaLPrime = c2.LStar - this.LStar;
        double LBarPrime = (this.LStar + c2.LStar)/2.0;
        double sSubL =
                1 + ((0.015 * Math.pow(LBarPrime - 50, 2.0)) /
                        Math.sqrt(20 + Math.pow(LBarPrime - 50,2.0)));
        double c1ab =
                Math.sqrt(Math.pow(this.aStar,2.0) + Math.pow(this.bStar,2.0));
        double c2ab =
                Math.sqrt(Math.pow(c2.aStar,2.0) + Math.pow(c2.bStar,2.0));
        double cBarab = (c1ab + c2ab)/2.0;
        // The factor g widens the a* axis for colors with low mean chroma. At cBarab = 0, g = 1,
        // so a' = 1.5a. At cBarab = 25, g is about 0.29, so a' is about 1.15a. For very high
        // chroma g nears 0 and a' nears a.
        double g =
                (1 - Math.sqrt(Math.pow(cBarab,7.0) /
                        (Math.pow(cBarab,7.0) + Math.pow(25.0,7.0))));
        double aPrime1 = this.aStar + ((this.aStar/2.0) * g);
        double aPrime2 = c2.aStar + ((c2.aStar/2.0) * g);
        double cPrime2 = Math.sqrt(Math.pow(aPrime2,2.0) + Math.pow(c2.bStar,2.0));
        double cPrime1 = Math.sqrt(Math.pow(aPrime1,2.0) + Math.pow(this.bStar,2.0));
        double deltaCPrime = cPrime2 - cPrime1;
        double cBarPrime = (cPrime1 + cPrime2)/2.0;
        double sSubC = 1 + (K_SUB_1 * cBarPrime);
        // atan2 returns angles in (-180, 180], and the remainder keeps the sign, so negative hues
        // get 360 added to land in [0, 360); for example, -90 becomes 270.
        double h1Prime =
                (Math.toDegrees(Math.atan2(this.bStar,aPrime1))) % 360.0;
        if (h1Prime < 0) {
            h1Prime += 360;
        }
        double h2Prime =
                (Math.toDegrees(Math.atan2(c2.bStar,aPrime2))) % 360.0;
        if (h2Prime < 0) {
            h2Prime += 360;
        }

        double absValh1PrimeMinush2Prime =
                Math.abs(h1Prime - h2Prime);

        // When either adjusted chroma is 0 the hue is undefined, so the hue difference is set to
        // 0.
        if ((cPrime1 == 0) || (cPrime2 == 0)) {
            deltaHPrime = 0;
        } else {
            // Takes the shorter way around the hue circle. Example: h1 = 350 and h2 = 10 differ by
            // 340; since h2 <= h1, the difference is 10 - 350 + 360 = 20 rather than -340.
            if (absValh1PrimeMinush2Prime <= 180.0) {
                deltaHPrime = h2Prime - h1Prime;
            } else if (h2Prime <= h1Prime) {
                deltaHPrime = h2Prime - h1Prime + 360.0;
            } else {
                deltaHPrime = h2Prime - h1Prime - 360.0;
            }
        }
        // Turns the hue-angle difference into a hue distance scaled by both chromas,
        // 2·sqrt(C1'C2')·sin(Δh/2); the variable now holds this distance, not an angle.
        deltaHPrime =
                2.0 * Math.sqrt(cPrime1 * cPrime2) *
                        Math.sin(Math.toRadians(deltaHPrime/2.0));
        double deltaHPrimeBar;
        // Despite its name, deltaHPrimeBar holds the mean hue angle. T and the rotation term RSubT
        // below both depend on it.
        if ((cPrime1 == 0) || (cPrime2 == 0)) {
            deltaHPrimeBar = h1Prime + h2Prime;
        } else if (absValh1PrimeMinush2Prime > 180.0) {
            deltaHPrimeBar = (h1Prime + h2Prime + 360.0)/2.0;
        } else {
            deltaHPrimeBar = (h1Prime + h2Prime)/2.0;
        }
        // T adjusts the hue weight sSubH for where the mean hue lies on the hue circle.
        double T =
                1 - (0.17 * Math.cos(Math.toRadians(deltaHPrimeBar - 30.0))) +
                        (0.24 * Math.cos(Math.toRadians(2.0 * deltaHPrimeBar))) +
                        (0.32 * Math.cos(Math.toRadians((3.0 * deltaHPrimeBar) + 6.0))) -
                        (0.20 * Math.cos(Math.toRadians((4.0 * deltaHPrimeBar) - 63.0)));
        double sSubH = 1 + (0.015 * cBarPrime * T);
        // RSubT is a rotation term that couples the chroma and hue differences. It is largest near
        // a mean hue of 275 degrees and at high chroma, and is near 0 far from that hue.
        double RSubT =
                -2.0 * Math.sqrt(Math.pow(cBarPrime,7.0) /
                        (Math.pow(cBarPrime,7.0) + Math.pow(25.0,7.0))) *
                        Math.sin(Math.toRadians(60.0 * Math.exp(-1.0 * Math.pow((deltaHPrimeBar - 275.0)/25.0,2.0))));
        // All K weights are 1, so the divisions by them leave each term unchanged. The last
        // product adds the chroma-hue interaction, which is the one part that plain Euclidean
        // distance lacks.
        double deltaE =
                Math.sqrt(Math.pow((deltaLPrime / (K_SUB_L * sSubL)),2.0) +
                        Math.pow((deltaCPrime / (K_SUB_C * sSubC)),2.0) +
                        Math.pow((deltaHPrime / (K_SUB_H * sSubH)),2.0) +
                        (deltaCPrime / (K_SUB_C * sSubC)) *
                                RSubT *
                                (deltaHPrime / (K_SUB_H * sSubH)));
        return deltaE;
    }



}
