/*
 * Gson serializes it as an object with capitalized keys (Filter, Count, Sort, Offset, Limit) plus
 * a lowercase driver_id. Filter and Count share one shape, an "AND" list of column, operator and
 * value triples, since Count extends Filter without adding fields.
 */
package sellezo.com.sellezo.model.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of the tos/api ".../query" calls: rows matching every Filter condition, sorted, then cut by
 * Offset and Limit; Count gives the conditions of the "total_rows" count.
 */
public class QueryRequestModel {
    @SerializedName("Filter")
    private Filter filter;
    @SerializedName("Count")
    private Count count;
    @SerializedName("Sort")
    private Sort sort;
    /**
     * Offset and Limit are boxed so an unset one stays null and Gson leaves it out by default;
     * Offset 20 with Limit 10 asks for the third page of ten.
     */
    @SerializedName("Offset")
    private Integer offset;
    @SerializedName("Limit")
    private Integer limit;
    @SerializedName("driver_id")
    private String driverId;

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    public void setCount(Count count) {
        this.count = count;
    }

    public void setSort(Sort sort) {
        this.sort = sort;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public static class Filter {
        @SerializedName("AND")
        private List<AND> and;

        public void setAND(List<AND> and) {
            this.and = and;
        }
    }

    public static class Count extends Filter {
    }

    public static class Sort {
        @SerializedName("Column")
        private String column;
        @SerializedName("Direction")
        private String direction;

        /**
         * Column and direction are fixed at construction; there are no setters.
         */
        public Sort(String column, String direction) {
            this.column = column;
            this.direction = direction;
        }
    }

    public static class AND {
        @SerializedName("Column")
        private String column;
        @SerializedName("Operator")
        private String operator;
        /**
         * Values are strings even for numeric columns, so the number 5 is passed as "5".
         */
        @SerializedName("Value")
        private String value;

        public AND(String column, String operator, String value) {
            this.column = column;
            this.operator = operator;
            this.value = value;
        }
    }
}
