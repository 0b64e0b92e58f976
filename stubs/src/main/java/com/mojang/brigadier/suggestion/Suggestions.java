// Stand-in for Brigadier's Suggestions (com.mojang:brigadier), which is not served here: a list of
// completions, in the order they were suggested.
package com.mojang.brigadier.suggestion;

import java.util.List;

public class Suggestions {
    private final List<Suggestion> list;

    public Suggestions(List<Suggestion> list) {
        this.list = list;
    }

    public List<Suggestion> getList() {
        return list;
    }
}
