// Part of the stand-in host: splits a title search into its words (runs of letters and digits).
package host.site;

import com.atlassian.confluence.search.contentnames.QueryToken;
import com.atlassian.confluence.search.contentnames.QueryTokenizer;

import java.util.ArrayList;
import java.util.List;

public class SiteQueryTokenizer implements QueryTokenizer {

    @Override
    public List<QueryToken> tokenize(String query) {
        List<QueryToken> tokens = new ArrayList<>();
        if (query != null) {
            for (String word : query.split("[^\\p{L}\\p{N}]+")) {
                if (!word.isEmpty()) {
                    tokens.add(new QueryToken(word));
                }
            }
        }
        return tokens;
    }
}
