package com.telrorex.dials.model.beans.google;

import java.util.List;

/**
 * The answer of a places text search: {"results": [...]}.
 */
public class PlaceResponse {
    private List<Result> results;

    public List<Result> getResults() {
        return results;
    }
}
