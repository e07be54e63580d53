/*
 * Renders the shipped css/page.vm after PageSizeCssProcessor has filled it, and checks the
 * resulting @page rule line by line. Size, orientation, unit and margins come from the export
 * parameters, or from a stored profile's formatting when the repository returns one for the
 * profile id. A null repository is passed where no profile id is set. Numbers are written with a
 * decimal point whatever the default locale, with trailing zeros dropped.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.css;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import hu.evbeno.plugin.confluence.contentexporter.dao.ExportProfileRepository;
import hu.evbeno.plugin.confluence.contentexporter.exporter.standalone.StandaloneResourceLoader;
import hu.evbeno.plugin.confluence.contentexporter.exporter.velocity.VelocityTemplate;
import hu.evbeno.plugin.confluence.contentexporter.model.ExportParameters;
import hu.evbeno.plugin.confluence.contentexporter.model.ExportProfile;
import hu.evbeno.plugin.confluence.contentexporter.model.Formatting;
import hu.evbeno.plugin.confluence.contentexporter.model.Margin;
import hu.evbeno.plugin.confluence.contentexporter.model.PageOrientation;
import hu.evbeno.plugin.confluence.contentexporter.model.PageSettings;
import hu.evbeno.plugin.confluence.contentexporter.model.PageSize;
import hu.evbeno.plugin.confluence.contentexporter.model.Unit;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class PageSizeCssProcessorTest {

    private static final StandaloneResourceLoader LOADER = new StandaloneResourceLoader();

    /** Renders the shipped css/page.vm and returns its non-blank lines, trimmed. */
    private static List<String> pageCss(ExportProfileRepository repository, ExportParameters parameters) throws IOException {
        // customizeCss runs before merge because it puts the values into the template that merge
        // then renders.
        VelocityTemplate template = LOADER.resolveTemplate("css/page.vm");
        new PageSizeCssProcessor(repository).customizeCss(template, parameters);
        // Indentation and blank lines are dropped so the assertions do not depend on the
        // template's layout.
        return template.merge().lines().map(String::trim).filter(l -> !l.isEmpty()).collect(Collectors.toList());
    }

    @Test
    void a4PortraitWithDefaultMargin() throws IOException {
        // Bare parameters give A4 portrait with 1in on every side.
        assertEquals(List.of("@page {", "size: A4 portrait;", "margin: 1in 1in 1in 1in;", "}"),
                pageCss(null, new ExportParameters()));
    }

    @Test
    void customSizeIgnoresLandscapeAndFormatsDecimals() throws IOException {
        ExportParameters parameters = new ExportParameters();
        // CUSTOM takes width then height. Landscape is set, but the expected size line keeps 210.5
        // first, so a custom size is not swapped.
        PageSettings settings = new PageSettings(PageSize.CUSTOM, 210.5, 297);
        settings.setOrientation(PageOrientation.LANDSCAPE);
        parameters.setPageSettings(settings);
        parameters.setUnit(Unit.MM);
        Margin margin = new Margin();
        margin.setTop(12.5);
        margin.setRight(10);
        margin.setBottom(20.004);
        margin.setLeft(7.25);
        // The first margin's values are the ones written; the second margin in the list does not
        // show up.
        parameters.setMargins(List.of(margin, new Margin()));

        // 20.004 is written as 20, while 7.25 keeps both decimals. This fits rounding to two
        // places with trailing zeros dropped: 20.004 gives 20.00, then 20.
        assertEquals(List.of("@page {", "size: 210.5mm 297mm;", "margin: 12.5mm 10mm 20mm 7.25mm;", "}"),
                pageCss(null, parameters));
    }

    @Test
    void customSizeUnderDecimalCommaLocaleWritesDecimalPoints() throws IOException {
        // The default locale is global, so it is restored in finally even if the assertion fails.
        // Under GERMANY a locale-aware format would write 8,5.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            ExportParameters parameters = new ExportParameters();
            parameters.setPageSettings(new PageSettings(PageSize.CUSTOM, 8.5, 11.25));
            parameters.setUnit(Unit.IN);
            assertEquals("size: 8.5in 11.25in;", pageCss(null, parameters).get(1));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    void letterIsLowerCasedAndNoMarginsWriteNoMarginRule() throws IOException {
        ExportParameters parameters = new ExportParameters();
        parameters.setPageSettings(new PageSettings(PageSize.LETTER, PageOrientation.LANDSCAPE));
        // An empty margin list writes no margin line at all, unlike the margins of new
        // ExportParameters(), which give 1in.
        parameters.setMargins(Collections.emptyList());

        List<String> css = pageCss(null, parameters);
        // A named size other than A4 or A5 is lower-cased, so LETTER becomes letter, followed by
        // the orientation.
        assertEquals("size: letter landscape;", css.get(1));
        assertFalse(css.stream().anyMatch(l -> l.startsWith("margin")));
    }

    @Test
    void storedProfileFormattingWinsAndUnknownProfileFallsBackToParameters() throws IOException {
        Formatting formatting = new Formatting();
        formatting.setPageSettings(new PageSettings(PageSize.A5, PageOrientation.LANDSCAPE));
        formatting.setUnit(Unit.CM);
        ExportProfile profile = new ExportProfile();
        profile.setFormatting(formatting);
        // A dynamic proxy implements the repository. getById with 5 returns the profile, and any
        // other call returns null.
        ExportProfileRepository repository = (ExportProfileRepository) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{ExportProfileRepository.class},
                (proxy, method, args) -> "getById".equals(method.getName()) && (long) args[0] == 5L ? profile : null);
        ExportParameters parameters = new ExportParameters();

        parameters.setProfileId(5L);
        // Profile 5's formatting replaces the parameters: A5 landscape, with margins in cm.
        assertEquals(List.of("@page {", "size: A5 landscape;", "margin: 1cm 1cm 1cm 1cm;", "}"), pageCss(repository, parameters));
        parameters.setProfileId(6L);
        // Id 6 finds nothing, so the parameters' own A4 portrait applies.
        assertEquals("size: A4 portrait;", pageCss(repository, parameters).get(1));
    }
}
