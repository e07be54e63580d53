/*
 * Converts between Configuration and ConfigurationDto in both directions; MapStruct generates
 * ConfigurationMapperImpl at build time, and INSTANCE is the one shared instance callers use.
 */
package hu.evbeno.plugin.confluence.contentexporter.mapper;

import hu.evbeno.plugin.confluence.contentexporter.model.Configuration;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfigurationDto;

import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

@Mapper
public interface ConfigurationMapper {

    ConfigurationMapper INSTANCE = Mappers.getMapper(ConfigurationMapper.class);

    ConfigurationDto configurationToConfigurationDto(Configuration configuration);

    Configuration configurationDtoToConfiguration(ConfigurationDto configurationDto);
}
