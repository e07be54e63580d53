/*
 * Parses a CSS 3.0 stylesheet once, from a file or a string, and lets callers query its top-level
 * rules as W3C DOM CSSRule objects. Each ph-css rule is wrapped in the private adapter, which
 * reports only a rule type and the serialized CSS text. Both constructors build the wrapped rule
 * list, which callers filter by predicate, while selector lookups go back to the parsed sheet.
 * Declaration values are read by parsing a rule's text again, and attribute-selector values by
 * unwrapping an adapter to reach its selector members.
 */
package hu.evbeno.plugin.confluence.contentexporter.util;

import com.helger.commons.collection.impl.ICommonsList;
import com.helger.css.ECSSVersion;
import com.helger.css.decl.CSSDeclaration;
import com.helger.css.decl.CSSFontFaceRule;
import com.helger.css.decl.CSSMediaRule;
import com.helger.css.decl.CSSPageRule;
import com.helger.css.decl.CSSSelector;
import com.helger.css.decl.CSSSelectorAttribute;
import com.helger.css.decl.CSSStyleRule;
import com.helger.css.decl.CascadingStyleSheet;
import com.helger.css.decl.ICSSSelectorMember;
import com.helger.css.decl.ICSSTopLevelRule;
import com.helger.css.decl.IHasCSSDeclarations;
import com.helger.css.reader.CSSReader;
import com.helger.css.writer.CSSWriterSettings;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSStyleSheet;

public class CSSParserHelper {

    /**
     * Parsed stylesheet; rulesWithSelector reads it again on each call rather than using cssRules.
     */
    private final CascadingStyleSheet sheet;
    /**
     * Adapters for the top-level rules in sheet order, built once per instance; rules nested
     * inside media rules are not listed separately.
     */
    private final List<CSSRule> cssRules;

    /**
     * Indentation level handed to the CSS writer so that selectors are serialized flat for
     * substring matching.
     */
    private static final int NOINDENT = 0;

    public CSSParserHelper(File input) {
        // Input is decoded as UTF-8 and parsed with the CSS 3.0 grammar; the rule list must be
        // built after sheet is set.
        sheet = CSSReader.readFromFile(input, StandardCharsets.UTF_8, ECSSVersion.CSS30);
        cssRules = createCssRuleList();
    }

    public CSSParserHelper(String input) {
        sheet = CSSReader.readFromString(input, StandardCharsets.UTF_8, ECSSVersion.CSS30);
        cssRules = createCssRuleList();
    }

    private List<CSSRule> createCssRuleList() {
        List<CSSRule> ruleList = new ArrayList<>();
        sheet.getAllRules().forEach(rule -> ruleList.add(new CSSRuleAdapter(rule)));

        return ruleList;
    }

    /**
     * Filters the cached adapters, so the predicate can use only getType and getCssText; e.g. rule
     * -> rule.getType() == CSSRule.STYLE_RULE keeps only style rules.
     */
    public List<CSSRule> getCssRulesUnderCondition(Predicate<CSSRule> predicate) {
        return cssRules.stream()
                .filter(predicate)
                .collect(Collectors.toList());
    }


    /**
     * Returns new adapters for style rules whose serialized selector text contains localName as a
     * substring, so 'ul' matches both 'ul' and 'ul li'; order follows the sheet.
     */
    public List<CSSRule> rulesWithSelector(String localName) {
        List<CSSRule> result = new ArrayList<>();
        ICommonsList<ICSSTopLevelRule> ruleWithSelector = sheet.getAllRules(rule -> hasSelector(rule, localName));

        ruleWithSelector.forEach(rule -> result.add(new CSSRuleAdapter(rule)));

        return result;
    }

    private boolean hasSelector(ICSSTopLevelRule rule, String localName) {
        boolean result = false;

        // Media, font-face, page and unknown rules never match, because only style rules are
        // checked for selectors here.
        if (getType(rule) == CSSRule.STYLE_RULE) {
            // All selectors of the rule are written as one comma-separated string, so a match in
            // any of them counts.
            result = ((CSSStyleRule) rule)
                    .getSelectorsAsCSSString(new CSSWriterSettings(ECSSVersion.CSS30), NOINDENT)
                    .contains(localName);
        }

        return result;
    }

    /**
     * Reuses the adapter's instanceof mapping, so this type check agrees with getType on the
     * listed rules.
     */
    private short getType(ICSSTopLevelRule rule) {
        return new CSSRuleAdapter(rule).getType();
    }

    /**
     * Works on any CSSRule whose text parses, not only on adapters: the text is parsed again as a
     * one-rule sheet and its first rule is inspected. Rules without declarations, such as media
     * rules, and rules lacking the property give the empty string. With repeated properties the
     * first wins, e.g. 'p { color: red; color: blue }' with 'color' yields 'red'.
     */
    public String getDeclarationValue(CSSRule rule, String propertyName) {
        String result = "";
        ICSSTopLevelRule topLevelRule = CSSReader.readFromString(rule.getCssText(), ECSSVersion.CSS30)
                .getRuleAtIndex(0);

        if (topLevelRule instanceof IHasCSSDeclarations) {
            IHasCSSDeclarations styleRule = (IHasCSSDeclarations) topLevelRule;
            ICommonsList<CSSDeclaration> declarations = styleRule.getAllDeclarationsOfPropertyName(propertyName);

            if (!declarations.isEmpty()) {
                result = declarations.get(0).getExpressionAsCSSString();
            }
        }

        return result;
    }

    /**
     * Only adapters from this class can be unwrapped; any other CSSRule implementation, or a
     * non-style rule, gives the empty string.
     */
    public String getSelectorValue(CSSRule rule, String selectorName) {
        if (rule instanceof CSSRuleAdapter) {
            ICSSTopLevelRule topLevelRule = ((CSSRuleAdapter) rule).rule;

            if (topLevelRule instanceof CSSStyleRule) {
                List<CSSSelector> selectors = ((CSSStyleRule) topLevelRule).getAllSelectors();
                return lookUpSelector(selectorName, selectors);
            }
        }

        return "";
    }

    /**
     * Scans the rule's comma-separated selectors in order and returns the first non-empty
     * attribute value found; e.g. for 'a, div[data-x=y]' the first selector has no attribute
     * members, so the second supplies the value.
     */
    private String lookUpSelector(String selectorName, List<CSSSelector> selectors) {
        for (CSSSelector selector : selectors) {
            List<ICSSSelectorMember> members = selector.getAllMembers();

            // Keeps only attribute members such as [name=value]; element, class and combinator
            // members are dropped.
            List<CSSSelectorAttribute> cssSelectorAttributes = members.stream()
                    .filter(member -> member instanceof CSSSelectorAttribute)
                    .map(member -> (CSSSelectorAttribute) member)
                    .collect(Collectors.toList());

            String selectorValue = findSelectorValue(selectorName, cssSelectorAttributes);

            // The empty string doubles as 'not found', so an attribute whose value is empty is
            // skipped and the search goes on.
            if (!selectorValue.isEmpty()) {
                return selectorValue;
            }
        }

        return "";
    }

    /**
     * Matches on the attribute name only, whatever the operator (=, ~=, ^= and so on); the first
     * match in member order wins.
     */
    private String findSelectorValue(String selectorName, List<CSSSelectorAttribute> cssSelectorAttributes) {
        for (CSSSelectorAttribute attribute : cssSelectorAttributes) {
            // Attributes written without a value, as in [title], have a null value and are passed
            // over.
            if (attribute.getAttrValue() != null && selectorName.equals(attribute.getAttrName())) {
                return attribute.getAttrValue();
            }
        }

        return "";
    }

    /**
     * Read-only W3C view of a ph-css top-level rule: only getType and getCssText work, while
     * setCssText, getParentStyleSheet and getParentRule throw UnsupportedOperationException.
     */
    private static final class CSSRuleAdapter implements CSSRule {

        private final ICSSTopLevelRule rule;

        CSSRuleAdapter(ICSSTopLevelRule rule) {
            this.rule = rule;
        }

        @Override
        public short getType() {
            // Rules outside the four handled classes, for example keyframes, report UNKNOWN_RULE.
            short result = UNKNOWN_RULE;

            if (rule instanceof CSSStyleRule) {
                result = STYLE_RULE;
            } else if (rule instanceof CSSMediaRule){
                result = MEDIA_RULE;
            } else if (rule instanceof CSSFontFaceRule){
                result = FONT_FACE_RULE;
            } else if (rule instanceof CSSPageRule){
                result = PAGE_RULE;
            }

            return result;
        }

        @Override
        public String getCssText() {
            // The text comes from ph-css serialization, which getDeclarationValue parses back.
            return rule.getAsCSSString();
        }

        @Override
        public void setCssText(String cssText) throws DOMException {
            throw new UnsupportedOperationException();
        }

        @Override
        public CSSStyleSheet getParentStyleSheet() {
            throw new UnsupportedOperationException();
        }

        @Override
        public CSSRule getParentRule() {
            throw new UnsupportedOperationException();
        }
    }
}
