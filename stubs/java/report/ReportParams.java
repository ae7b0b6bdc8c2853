package report;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the maker's report library (not served anywhere): the fields of one report form. */
public class ReportParams {
    private final Map<String, String> fields;

    private ReportParams(Map<String, String> fields) {
        this.fields = fields;
    }

    public static class Builder {
        private final Map<String, String> fields = new LinkedHashMap<>();

        public Builder add(String name, String value) {
            fields.put(name, value == null ? "" : value);
            return this;
        }

        public ReportParams build() {
            return new ReportParams(fields);
        }
    }
}
