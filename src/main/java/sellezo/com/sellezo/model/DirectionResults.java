/*
 * Gson fills these nested classes from the directions JSON by field name, so the snake_case fields
 * of Steps must keep the exact JSON names.
 */
package sellezo.com.sellezo.model;

import java.util.List;

/**
 * Answer of the maps directions call: routes of legs of steps, each step with its start and end
 * and an encoded polyline; a leg's distance value is in metres.
 */
public class DirectionResults {
    /**
     * Null when the JSON has no routes key.
     */
    private List<Route> routes;

    public List<Route> getRoutes() {
        return routes;
    }

    public static class Route {
        private List<Legs> legs;

        public List<Legs> getLegs() {
            return legs;
        }
    }

    public static class Legs {
        private Distance distance;
        private List<Steps> steps;

        public Distance getDistance() {
            return distance;
        }

        public List<Steps> getSteps() {
            return steps;
        }
    }

    public static class Distance {
        private String text;
        /**
         * Boxed, so a missing value stays null instead of 0; code that unboxes it must check for
         * null first.
         */
        private Long value;

        public String getText() {
            return text;
        }

        public Long getValue() {
            return value;
        }
    }

    public static class Steps {
        /**
         * Named exactly as in the JSON, since there is no SerializedName here to map them.
         */
        private Location start_location;
        private Location end_location;
        private Polyline polyline;

        public Location getStart_location() {
            return start_location;
        }

        public Location getEnd_location() {
            return end_location;
        }

        public Polyline getPolyline() {
            return polyline;
        }
    }

    public static class Polyline {
        /**
         * Encoded polyline string; it must be decoded into points before it can be drawn.
         */
        private String points;

        public String getPoints() {
            return points;
        }
    }

    public static class Location {
        /**
         * Degrees, held as primitive doubles, so a missing field reads as 0.
         */
        private double lat;
        private double lng;

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }
}
