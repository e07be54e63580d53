// Stand-in for the host (Confluence): splits a title search into words.
package com.atlassian.confluence.search.contentnames;

import java.util.List;

public interface QueryTokenizer {

    List<QueryToken> tokenize(String query);
}
