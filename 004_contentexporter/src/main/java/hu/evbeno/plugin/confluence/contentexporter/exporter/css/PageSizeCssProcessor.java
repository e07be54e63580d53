/*
 * Fills the page template with the CSS page size and margins. customizeCss first picks the
 * Formatting: from the stored profile when the parameters name one and it is found, otherwise from
 * the parameters themselves. It then stores a size string under "size" and a list of margin maps
 * under "margins". Numbers pass through a shared "#.##" format, and any decimal comma is turned
 * into a dot.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.css;

import hu.evbeno.plugin.confluence.contentexporter.dao.ExportProfileRepository;
import hu.evbeno.plugin.confluence.contentexporter.exporter.velocity.VelocityTemplate;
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
     * Keeps at most two fraction digits and drops trailing zeros: 3.0 gives "3", 1.256 gives
     * "1.26". The decimal separator comes from the default locale.
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("#.##");
    private final ExportProfileRepository profileRepository;

    public PageSizeCssProcessor(ExportProfileRepository profileRepository) {
        this.profileRepository = profileRepository;
    }

    @Override
    public void customizeCss(VelocityTemplate css, ExportParameters exportParameters) {
        Formatting formatting;
        // A profile id that finds no profile falls back to the parameters' own formatting, the
        // same as when no id is given.
        if (exportParameters.getProfileId() != null) {
            ExportProfile profile = profileRepository.getById(exportParameters.getProfileId());
            if (profile != null) formatting = profile.getFormatting();
            else formatting = exportParameters.getFormatting();
        } else formatting = exportParameters.getFormatting();

        css.put("size", getSize(formatting));

        css.put("margins", getMarginSettings(formatting));
    }

    /**
     * Builds a list holding at most one map, taken from the first margin only. With no margins the
     * list is empty. Each side gets the number plus the lower-cased unit, e.g. top 2.5 with unit
     * MM gives "2.5mm".
     */
    List<Map<String, Object>> getMarginSettings(Formatting formatting) {
        List<Map<String, Object>> marginSettings = new ArrayList<>();

        List<Margin> margins = formatting.getMargins();

        if (!margins.isEmpty()) {
            Margin margin = margins.get(0);
            String unitString = toString(formatting.getUnit());

            Map<String, Object> pageMargin = new HashMap<>();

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
        // CUSTOM gives width then height with units, e.g. 210 by 297 in MM gives "210mm 297mm",
        // and adds no orientation. Other sizes print their enum value, lower-cased only for
        // LETTER, then the orientation in lower case, e.g. "letter landscape".
        if (PageSize.CUSTOM.equals(pageSettings.getSize())) {
            Unit unit = formatting.getUnit();

            size =
                    decimalFormat.format(pageSettings.getWidth()) + toString(unit) + " "
                            + decimalFormat.format(pageSettings.getHeight()) + toString(unit);
            size = size.replace(",", "."); // a locale's decimal comma becomes the dot CSS needs, as for margins
        } else {
            switch (pageSettings.getSize()) {
                case LETTER:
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
