/* Stand-in for the host application: the APIs that the project's packs use. */
package com.st.microxplorer.util;

import com.st.components.pdscmanager.xml.apis.Api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiManager {
    private static final ApiManager instance = new ApiManager();
    private final Map<String, List<Api>> apisUsed = new HashMap<>();

    public static ApiManager getInstance() {
        return instance;
    }

    public Map<String, List<Api>> getListOfApiUsed() {
        return apisUsed;
    }
}
