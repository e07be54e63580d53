/*
 * REST resource at /configuration that reads and replaces the stored configuration. GET loads the
 * stored Configuration and maps it to a DTO. PUT first checks for Confluence administrator
 * permission, then maps the DTO to the model, saves it and returns a DTO of what the repository
 * returned.
 */
package hu.evbeno.plugin.confluence.contentexporter.newcontrollers;

import hu.evbeno.plugin.confluence.contentexporter.dao.ConfigurationRepository;
import hu.evbeno.plugin.confluence.contentexporter.mapper.ConfigurationMapper;
import hu.evbeno.plugin.confluence.contentexporter.model.Configuration;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfigurationDto;
import hu.evbeno.plugin.confluence.contentexporter.server.api.ConfigurationApi;
import hu.evbeno.plugin.confluence.contentexporter.service.PermissionService;

import jakarta.inject.Inject;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Response;

import org.springframework.stereotype.Component;

@Component
@Path("/configuration")
public class ConfigurationController implements ConfigurationApi {

    private final ConfigurationRepository configurationRepository;
    private final PermissionService permissionService;

    @Inject
    public ConfigurationController(ConfigurationRepository configurationRepository,
                                   PermissionService permissionService) {
        this.configurationRepository = configurationRepository;
        this.permissionService = permissionService;
    }

    @Override
    public Response configurationGet() {
        // Unlike the PUT handler, reading runs no permission check.
        ConfigurationDto response = ConfigurationMapper.INSTANCE.configurationToConfigurationDto(
                this.configurationRepository.load());
        return Response.ok(response).build();
    }

    @Override
    public Response configurationPut(ConfigurationDto configurationDto) {
        // This check runs before any mapping or saving, so the save happens only after this call
        // has returned normally.
        this.permissionService.checkCurrentUserHasConfluenceAdminPermission();

        Configuration configuration = ConfigurationMapper.INSTANCE.configurationDtoToConfiguration(configurationDto);
        // The response is built from save's return value rather than from the incoming DTO, so the
        // client sees what the repository reports as stored.
        ConfigurationDto response = ConfigurationMapper.INSTANCE.configurationToConfigurationDto(
                this.configurationRepository.save(configuration));
        return Response.ok(response).build();
    }
}
