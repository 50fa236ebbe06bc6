/*
 * Maps a heading in whole degrees to an eight-point compass label of one or two letters, each
 * sector about 45 degrees wide, with north covering the band that wraps around zero.
 */
package app.camera;

public abstract class CardinalDirections {

    public static String toDirectionName(int degrees) {
        // Anything at or below 22 or at or above 339, negatives included, gives N; for example 10
        // and 350 both give N, while 100 gives E.
        if (degrees < 339 && degrees > 22) {
            if (degrees > 22 && degrees <= 68) {
                return "NE";
            }
            if (degrees > 68 && degrees <= 113) {
                return "E";
            }
            if (degrees > 113 && degrees <= 158) {
                return "SE";
            }
            if (degrees > 158 && degrees <= 203) {
                return "S";
            }
            if (degrees > 203 && degrees <= 248) {
                return "SW";
            }
            if (degrees > 248 && degrees <= 293) {
                return "W";
            }
            if (degrees > 293 && degrees <= 338) {
                return "NW";
            }
            return "";
        }
        return "N";
    }
}
