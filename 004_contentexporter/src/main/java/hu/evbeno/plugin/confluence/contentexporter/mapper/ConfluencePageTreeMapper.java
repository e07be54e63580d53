package hu.evbeno.plugin.confluence.contentexporter.mapper;

import hu.evbeno.plugin.confluence.contentexporter.model.ConfluencePage;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluencePageTreeDto;

import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

/**
 * The page tree for the export dialog; children map with this same method, labels with a generated
 * one.
 */
@Mapper
public interface ConfluencePageTreeMapper {

    ConfluencePageTreeMapper INSTANCE = Mappers.getMapper(ConfluencePageTreeMapper.class);

    ConfluencePageTreeDto confluencePageToConfluencePageTreeDto(ConfluencePage confluencePage);
}
