/*
 * Turns fonts into DTOs singly or as a list; MapStruct generates the implementation, whose list
 * method maps each font through fontToFontDto.
 */
package hu.evbeno.plugin.confluence.contentexporter.mapper;

import hu.evbeno.plugin.confluence.contentexporter.model.Font;
import hu.evbeno.plugin.confluence.contentexporter.model.FontDto;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

@Mapper
public interface FontMapper {

    FontMapper INSTANCE = Mappers.getMapper(FontMapper.class);

    FontDto fontToFontDto(Font font);

    List<FontDto> fontListToFontDtoList(List<Font> fonts);
}
