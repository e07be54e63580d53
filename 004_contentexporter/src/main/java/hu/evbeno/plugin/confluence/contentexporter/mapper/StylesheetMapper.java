/*
 * Converts stylesheets to DTOs singly or as lists, builds a new Stylesheet from a create request,
 * and applies an update request onto an existing one; MapStruct generates the implementation.
 */
package hu.evbeno.plugin.confluence.contentexporter.mapper;

import hu.evbeno.plugin.confluence.contentexporter.model.CreateStylesheetDto;
import hu.evbeno.plugin.confluence.contentexporter.model.Stylesheet;
import hu.evbeno.plugin.confluence.contentexporter.model.StylesheetDto;
import hu.evbeno.plugin.confluence.contentexporter.model.UpdateStylesheetDto;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.MappingTarget;
import org.mapstruct.factory.Mappers;

@Mapper
public interface StylesheetMapper {

    StylesheetMapper INSTANCE = Mappers.getMapper(StylesheetMapper.class);

    StylesheetDto stylesheetToStylesheetDto(Stylesheet stylesheet);

    List<StylesheetDto> stylesheetListToStylesheetDtoList(List<Stylesheet> stylesheets);

    Stylesheet createStylesheetDtoToStylesheet(CreateStylesheetDto createStylesheetDto);

    void updateStylesheetFromDto(UpdateStylesheetDto updateStylesheetDto, @MappingTarget Stylesheet stylesheet);
}
