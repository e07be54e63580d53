/*
 * Fills the page.vm template with a "size" string and a "margins" list taken from a Formatting.
 * The formatting comes from the stored profile when a profile id is given and found; otherwise it
 * comes from the export parameters. The size is either a custom width and height pair or a named
 * size followed by the orientation. Numbers are formatted with "#.##", and any decimal comma is
 * replaced by the dot CSS needs.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.css;

import hu.evbeno.plugin.confluence.contentexporter.dao.ExportProfileRepository;
import hu.evbeno.plugin.confluence.contentexporter.exporter.VelocityTemplate;
import hu.evbeno.plugin.confluence.contentexporter.model.ExportParameters;
import hu.evbeno.plugin.confluence.contentexporter.model.ExportProfile;
import hu.evbeno.plugin.confluence.contentexporter.model.Formatting;
import hu.evbeno.plugin.confluence.contentexporter.model.Margin;
import hu.evbeno.plugin.confluence.contentexporter.model.PageSettings;
import hu.evbeno.plugin.confluence.contentexporter.model.PageSize;
import hu.evbeno.plugin.confluence.contentexporter.model.Unit;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageSizeCssProcessor implements CssProcessor {
    /**
     * "#.##" keeps at most two fraction digits and drops trailing zeros, with no grouping: 21.0
     * gives "21" and 2.546 gives "2.55". The decimal separator follows the default locale, hence
     * the comma replacements below.
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("#.##");
    private final ExportProfileRepository profileRepository;

    public PageSizeCssProcessor(ExportProfileRepository profileRepository) {
        this.profileRepository = profileRepository;
    }

    @Override
    public void customizeCss(VelocityTemplate css, ExportParameters exportParameters) {
        Formatting formatting;
        // A profile id that matches no stored profile falls back to the formatting sent with the
        // request, just as a missing id does.
        if (exportParameters.getProfileId() != null) {
            ExportProfile profile = profileRepository.getById(exportParameters.getProfileId());
            if (profile != null) {
                formatting = profile.getFormatting();
            } else {
                formatting = exportParameters.getFormatting();
            }
        } else {
            formatting = exportParameters.getFormatting();
        }
        String size = getSize(formatting);
        css.put("size", size);

        List<Map<String, Object>> marginSettings = getMarginSettings(formatting);
        css.put("margins", marginSettings);
    }

    /**
     * Returns an empty list when there are no margins; otherwise it returns one map built from the
     * first Margin only, and any further margins are ignored. Example: top 2.5 with a unit whose
     * lowercased name is "mm" gives "2.5mm".
     */
    List<Map<String, Object>> getMarginSettings(Formatting formatting) {
        List<Map<String, Object>> marginSettings = new ArrayList<>();
        List<Margin> margins = formatting.getMargins();

        if (!margins.isEmpty()) {
            Margin margin = margins.get(0);
            String unitString = toString(formatting.getUnit());
            HashMap<String, Object> pageMargin = new HashMap<>();
            pageMargin.put("top", decimalFormat.format(margin.getTop()).replace(",", ".") + unitString);
            pageMargin.put("right", decimalFormat.format(margin.getRight()).replace(",", ".") + unitString);
            pageMargin.put("bottom", decimalFormat.format(margin.getBottom()).replace(",", ".") + unitString);
            pageMargin.put("left", decimalFormat.format(margin.getLeft()).replace(",", ".") + unitString);
            pageMargin.put("pageSelector", margin.getPageSelector().toString());
            marginSettings.add(pageMargin);
        }

        return marginSettings;
    }

    String getSize(Formatting formatting) {
        String size;
        PageSettings pageSettings = formatting.getPageSettings();
        // A custom size gives "width height" with the unit on each value, e.g. 210 by 297 in "mm"
        // gives "210mm 297mm", and no orientation is added. A named size gets the orientation
        // appended.
        if (PageSize.CUSTOM.equals(pageSettings.getSize())) {
            Unit unit = formatting.getUnit();
            size = decimalFormat.format(pageSettings.getWidth()) + toString(unit) + " " + decimalFormat.format(pageSettings.getHeight()) + toString(unit);
            size = size.replace(",", "."); // a locale's decimal comma becomes the dot CSS needs, as for margins
        } else {
            switch (pageSettings.getSize()) {
                case LETTER:
                    // Only LETTER is lowercased ("letter"); every other named size keeps its
                    // toString text unchanged.
                    size = pageSettings.getSize().toString().toLowerCase();
                    break;
                default:
                    size = pageSettings.getSize().toString();
            }
            size += " " + pageSettings.getOrientation().toString().toLowerCase();
        }
        return size;
    }

    private String toString(Unit unit) {
        return unit.toString().toLowerCase();
    }
}
