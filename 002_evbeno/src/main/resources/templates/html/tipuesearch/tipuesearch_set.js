/*
 * Settings of the search script of the HTML export. Stand-in: tipuesearch.min.js beside it is a
 * small search script written for this project under the file names HtmlWriter copies.
 */
var tipuesearch_stop_words = ["a", "an", "and", "are", "as", "at", "be", "by", "for", "in", "is", "it", "of", "on", "or", "the", "to", "with"];

var tipuesearch_string = {
    results: " results",
    one_result: "1 result",
    no_results: "Nothing found.",
    short_query: "Type at least 2 characters."
};

var tipuesearch_settings = {
    minimumLength: 2,
    showLength: 200
};
