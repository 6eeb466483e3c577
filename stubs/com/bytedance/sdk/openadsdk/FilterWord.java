/*
 * Stand-in for the ad SDK, which is not served: one reason a user can give for not wanting an
 * ad. A word may hold second-level options.
 */
package com.bytedance.sdk.openadsdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FilterWord {
    private final String name;
    private final List<FilterWord> options;

    FilterWord(String name, FilterWord... options) {
        this.name = name;
        this.options = new ArrayList<>(Arrays.asList(options));
    }

    public String getName() {
        return name;
    }

    public List<FilterWord> getOptions() {
        return options;
    }

    public boolean hasSecondOptions() {
        return !options.isEmpty();
    }
}
