/*
 * Provides recent search suggestions, storing queries in two-line mode under the fixed authority
 * string.
 */
package ideal.pet.shopping;

import android.content.SearchRecentSuggestionsProvider;

public class SearchHishtoryContentProvider extends SearchRecentSuggestionsProvider{

  public SearchHishtoryContentProvider() {  
        setupSuggestions("com.pet.shopping.SearchHishtoryContentProvider", DATABASE_MODE_QUERIES | DATABASE_MODE_2LINES);  
    }  
}
