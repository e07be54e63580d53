/*
 * Rebuilds each user profile macro in the export tree as a two-cell table, with the logo link on
 * the left and the user's details on the right. process takes the first nested div of every
 * element carrying the profile-macro class and moves its userLogoLink and values elements into a
 * new table. It then swaps an empty email element for a placeholder, turns any profile-info rows
 * found under the macro element into labelled paragraphs, and puts the table in place of the macro
 * element. The verticalAlignment field carries the row-count decision from
 * extractProfileInfoToMacroTable back to process for one macro at a time.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor;

import hu.evbeno.plugin.confluence.contentexporter.exporter.ExportContext;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluenceContent;
import hu.evbeno.plugin.confluence.contentexporter.model.Statistics;
import hu.evbeno.plugin.confluence.contentexporter.util.TagUtil;

import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.htmlcleaner.ContentNode;
import org.htmlcleaner.TagNode;
import org.htmlcleaner.conditional.ITagNodeCondition;
import org.htmlcleaner.conditional.TagNodeAttNameValueRegexCondition;

/**
 * Process profile-macro divs in the following structure:
 * <pre>
 * {@code
 * <div class="profile-macro">
 *   <div class="summary">
 *     <div class="userLogoLink">
 *       <a href="..." class="profile">
 *         <img src="..." title="user name">
 *       </a>
 *     </div>
 *     <div class="values">
 *       <div class="display-name"><a href="...">user name</a></div>
 *       <div class="position">Position:</div>
 *       <div class="email">email</div>
 *     </div>
 *   </div>
 * </div>
 * }
 * </pre>
 * The table fields come from
 * <pre>
 * {@code
 * <div class="profile-info"
 *   style="display: flex; flex-direction: column; justify-content: center; margin-left: 10px;">
 *   <table>
 *     <tbody>
 *     <tr class="user-position-data">
 *       <th>Position:</th>
 *       <td>position</td>
 *     </tr>
 *     <tr class="user-phone-data">
 *       <th>Phone number:</th>
 *       <td>phone number</td>
 *     </tr>
 *     <tr class="user-location-data">
 *       <th>Location:</th>
 *       <td>location</td>
 *    </tr>
 *    </tbody>
 *  </table>
 * </div>
 * }
 * </pre>
 * The `profile-macro` div will be replaced by:
 * <pre>
 * {@code
 *  <table class="user-profile-table">
 *      <tbody>
 *          <tr>
 *             <td class="user-profile-td profile-picture">
 *                 <a href="..." class="profile">
 *                     <img src="..." title="user name">
 *                 </a>
 *             </td>
 *             <td class="user-profile-td user-details">
 *                 <div class="display-name"><a href="...">user name</a></div>
 *                 <div class="position">Position:</div>
 *                 <div class="email">email</div>
 *                 <p class="user-property jobtitle">
 *                     <b>Position:</b>
 *                     position
 *                 </p>
 *                 <p class="user-property">
 *                     <b>Phone number:</b>
 *                     phone number
 *                 </p>
 *                 <p class="user-property">
 *                     <b>Location:</b>
 *                     location
 *                 </p>
 *             </td>
 *          </tr>
 *      </tbody>
 *  </table>
 * }
 * </pre>
 * and the `profile-info` table deleted.
 */
public class UserProfileMacroProcessor extends PageProcessor {

    /**
     * The regex needs whitespace or the start or end of the value on both sides, so a class such
     * as profile-macro-x does not satisfy it while "panel profile-macro" does.
     */
    public static final Pattern ATTRIBUTE_VALUE_PATTERN_USER_PROFILE_MACRO = Pattern.compile("(\\s|^)profile-macro(\\s|$)");
    private static final String CLASS = "class";
    public static final Pattern ATTRIBUTE_NAME_PATTERN_CLASS = Pattern.compile(CLASS);
    /**
     * Passed as true for descendant searches and negated for the direct-child lookups in
     * createParagraphFromTableRow.
     */
    private static final boolean RECURSIVE = true;
    private static final String JOB_TITLE = "jobtitle";
    private static final String PROFILE_INFO = "profile-info";
    private static final String PROFILE_PICTURE_CLASS = "profile-picture";
    private static final String USER_DETAILS_CLASS = "user-details";
    private static final String USER_LOGO_LINK = "userLogoLink";
    private static final String USER_PROFILE_TABLE = "user-profile-table";
    private static final String USER_PROFILE_TD_CLASS = "user-profile-td";
    private static final String USER_PROPERTY = "user-property";
    private static final String VALUES = "values";

    /**
     * Reset for each macro, set by extractProfileInfoToMacroTable and appended to each cell's class
     * just before the table is placed.
     */
    private String verticalAlignment = "vertical-center";

    @Override
    public void process(ConfluenceContent page, TagNode rootNode, TagNode viewNode, ExportContext exportContext, Statistics statistics) {
        // Each matched element yields its first nested div, the summary div in the documented
        // structure, and that div's parent is the element replaced at the end.
        for (TagNode userProfile : getUserProfileMacros(rootNode, createUserProfileMacroCondition())) {

            TagNode table = createProfileMacroTable();
            // Reset before each macro so that a previous macro's vertical-top does not carry over
            // to one without profile-info rows.
            verticalAlignment = "vertical-center";

            List<? extends TagNode> userLogoLink = TagUtil.getElementsHasClass(userProfile, USER_LOGO_LINK);
            fillInTableCell(table, PROFILE_PICTURE_CLASS, userLogoLink);

            List<? extends TagNode> values = TagUtil.getElementsHasClass(userProfile, VALUES);
            // The values element is placed in the cell before the email check and the profile-info
            // step, and those steps change values.get(0) in place, which is how their changes
            // reach the table.
            fillInTableCell(table, USER_DETAILS_CLASS, values);

            if(!values.isEmpty()) {
                checkEmailAndHandleIfEmpty(values.get(0));
            }

            // The search runs under the macro element, the same node that replaceTagNode receives
            // at the end, so any profile-info found here lies inside what gets replaced.
            List<? extends TagNode> profileInfoTable = TagUtil.getElementsHasClass(userProfile.getParent(), PROFILE_INFO);
            if(!profileInfoTable.isEmpty()) {
                extractProfileInfoToMacroTable(profileInfoTable.get(0), values);
            }

            // Runs after extractProfileInfoToMacroTable because that call decides
            // verticalAlignment; both cells get the same value, giving a class such as
            // "user-profile-td profile-picture vertical-top".
            List<? extends TagNode> userProfileTableDataCells = TagUtil.getElementsHasClass(table, USER_PROFILE_TD_CLASS);
            for (TagNode td : userProfileTableDataCells) {
                TagUtil.addOrReplaceAttribute(td, CLASS, String.format("%s %s", td.getAttributeByName(CLASS), verticalAlignment));
            }

            TagUtil.replaceTagNode(userProfile.getParent(), table);
        }
    }

    private List<? extends TagNode> getUserProfileMacros(TagNode rootNode, ITagNodeCondition userProfileMacroCondition) {
        // Every matched element must contain at least one div, otherwise get(0) throws.
        return rootNode.getElementList(userProfileMacroCondition, RECURSIVE)
                .stream()
                .map(tagNode -> tagNode.getElementListByName("div", RECURSIVE).get(0))
                .collect(Collectors.toList());
    }

    private TagNodeAttNameValueRegexCondition createUserProfileMacroCondition() {
        return new TagNodeAttNameValueRegexCondition(ATTRIBUTE_NAME_PATTERN_CLASS, ATTRIBUTE_VALUE_PATTERN_USER_PROFILE_MACRO);
    }

    /**
     * Builds table > tr > two td cells; fillInTableCell and the alignment loop in process later
     * find these cells by their class lists.
     */
    private TagNode createProfileMacroTable() {
        TagNode table = new TagNode("table");
        table.addAttribute(CLASS, USER_PROFILE_TABLE);

        TagNode tr = new TagNode("tr");
        table.addChild(tr);

        TagNode tdImg = new TagNode("td");
        tdImg.addAttribute(CLASS, String.format("%s %s", USER_PROFILE_TD_CLASS, PROFILE_PICTURE_CLASS));

        TagNode tdValues = new TagNode("td");
        tdValues.addAttribute(CLASS, String.format("%s %s", USER_PROFILE_TD_CLASS, USER_DETAILS_CLASS));

        tr.addChild(tdImg);
        tr.addChild(tdValues);

        return table;
    }

    /**
     * An empty list leaves the cell empty; otherwise blank content is stripped from the first
     * element's children and the matched elements are added to the cell picked by class, which
     * createProfileMacroTable guarantees exists.
     */
    private void fillInTableCell(TagNode table, String cellClass, List<? extends TagNode> content) {
        if(!content.isEmpty()) {
            TagUtil.removeEmptyContentParts(content.get(0).getAllChildren());
            TagUtil.getElementsHasClass(table, cellClass).get(0).addChild(content);
        }
    }

    /**
     * Only the first email element is checked, and it counts as empty only when it has no children
     * at all.
     */
    private void checkEmailAndHandleIfEmpty(TagNode values) {
        List<? extends TagNode> emailCandidate = TagUtil.getElementsHasClass(values, "email");
        if(!emailCandidate.isEmpty()) {
            TagNode email = emailCandidate.get(0);
            if(email.getAllChildren().isEmpty()) {
                replaceEmailTagNodeToEmptyEmailPlaceholder(email);
            }
        }
    }

    /**
     * The italic keeps the email class, so styling aimed at .email still applies to the
     * placeholder.
     */
    private void replaceEmailTagNodeToEmptyEmailPlaceholder(TagNode email) {
        TagNode italic = new TagNode("i");
        italic.addAttribute(CLASS, "email");
        ContentNode emptyEmailPlaceholder = new ContentNode("email address is private");
        italic.addChild(emptyEmailPlaceholder);
        TagUtil.replaceTagNode(email, italic);
    }

    /**
     * Every paragraph is appended to values.get(0), so values must be non-empty whenever the
     * profile-info holds rows.
     */
    private void extractProfileInfoToMacroTable(TagNode profileInfoTable, List<? extends TagNode> values) {
        List<? extends TagNode> tableRows = profileInfoTable.getElementListByName("tr", RECURSIVE);
        for (TagNode tableRow : tableRows) {

            TagNode paragraph = createParagraphFromTableRow(tableRow);
            values.get(0).addChild(paragraph);
        }

        // Zero to two rows keep the cells centred; three or more, as in the documented position,
        // phone and location layout, switch them to top alignment.
        verticalAlignment = tableRows.size() < 3 ? "vertical-center" : "vertical-top";
    }

    /**
     * Each row needs a direct th and td child, otherwise getText is called on null; the paragraph
     * reads as the bold th text, a space, then the td text.
     */
    private static TagNode createParagraphFromTableRow(TagNode tableRow) {
        TagNode th = tableRow.findElementByName("th", !RECURSIVE);
        TagNode td = tableRow.findElementByName("td", !RECURSIVE);

        TagNode paragraph = new TagNode("p");
        TagNode bold = new TagNode("b");
        ContentNode propertyName = new ContentNode(th.getText().toString());
        ContentNode property = new ContentNode(td.getText().toString());
        // Only a th reading exactly "Position:" adds the jobtitle class, giving "user-property
        // jobtitle"; any other label keeps just user-property.
        if(propertyName.getContent().equals("Position:")) {
            paragraph.addAttribute(CLASS, String.format("%s %s", USER_PROPERTY, JOB_TITLE));
        } else {
            paragraph.addAttribute(CLASS, USER_PROPERTY);
        }
        bold.addChild(propertyName);
        paragraph.addChild(bold);
        paragraph.addChild(new ContentNode(" "));
        paragraph.addChild(property);
        return paragraph;
    }
}
