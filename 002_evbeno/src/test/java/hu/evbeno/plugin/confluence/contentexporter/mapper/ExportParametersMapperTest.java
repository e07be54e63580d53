/*
 * Guards against mapping one request's page settings into a default that later objects share.
 * After LETTER and LANDSCAPE are mapped into one ExportParameters, a newly constructed instance
 * must still start with A4 and PORTRAIT.
 */
package hu.evbeno.plugin.confluence.contentexporter.mapper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hu.evbeno.plugin.confluence.contentexporter.model.ExportParameters;
import hu.evbeno.plugin.confluence.contentexporter.model.ExportParametersDto;
import hu.evbeno.plugin.confluence.contentexporter.model.PageOrientation;
import hu.evbeno.plugin.confluence.contentexporter.model.PageOrientationDto;
import hu.evbeno.plugin.confluence.contentexporter.model.PageSettingsDto;
import hu.evbeno.plugin.confluence.contentexporter.model.PageSize;
import hu.evbeno.plugin.confluence.contentexporter.model.PageSizeDto;

import org.junit.jupiter.api.Test;

class ExportParametersMapperTest {

    @Test
    void pageSettingsOfOneRequestDoNotBecomeTheNextOnesDefault() {
        ExportParametersDto dto = new ExportParametersDto()
                .pageSettings(new PageSettingsDto().size(PageSizeDto.LETTER).orientation(PageOrientationDto.LANDSCAPE));
        ExportParameters first = new ExportParameters();
        // The mapper fills the target it is given rather than returning a new object, so the first
        // instance is read back after the call.
        ExportParametersMapper.INSTANCE.updateExportParametersFromDto(dto, first);

        assertEquals(PageSize.LETTER, first.getPageSettings().getSize());
        assertEquals(PageOrientation.LANDSCAPE, first.getPageSettings().getOrientation());
        // If the default page settings were one shared instance updated in place, this fresh
        // object would report LETTER and LANDSCAPE instead of A4 and PORTRAIT.
        ExportParameters next = new ExportParameters();
        assertEquals(PageSize.A4, next.getPageSettings().getSize());
        assertEquals(PageOrientation.PORTRAIT, next.getPageSettings().getOrientation());
    }
}
