/*
 * Collects string keys for error messages, plus the names of the parameters substituted into them.
 * Each key starts with a shared dotted prefix followed by a segment for its area, such as common,
 * export, fonts, profile, stylesheet or remote. The parameter names are short words like id or
 * fileName.
 */
package hu.evbeno.plugin.confluence.contentexporter.resource;

public abstract class ErrorMessageKeys {
  /**
   * General keys not tied to one feature; VALIDATION_ERROR and SERIALIZE_ERROR extend the common
   * error key with a further segment.
   */
  public final static String COMMON_ERROR = "cex.common.error";
  public final static String LICENSE_ERROR = "cex.license.error";
  public final static String VALIDATION_ERROR = "cex.common.error.validation";
  public final static String SERIALIZE_ERROR = "cex.common.error.serialization";
  public final static String COMMON_NOT_FOUND_ERROR = "cex.common.notFound";
  public final static String COMMON_BAD_REQUEST_ERROR = "cex.common.badRequest";
  public final static String COMMON_REQUIRED_PARAMS_ERROR = "cex.common.requiredParams";
  public final static String COMMON_REQUIRED_PARAM_ERROR = "cex.common.requiredParam";
  public final static String PERMISSION_ERROR = "cex.common.error.permission";
  public final static String CONFLUENCE_KEY_INIT_ERROR = "cex.configuration.error.confluenceKey";
  /**
   * Export keys cover the page, cover page, job, produced file and polling; the two job keys
   * separate an unknown job from one marked not ready.
   */
  public final static String PAGE_NOT_FOUND_ERROR = "cex.export.error.pageNotFound";
  public final static String COVER_PAGE_NOT_FOUND_ERROR = "cex.coverPage.error.notFound";
  public final static String EXPORT_JOB_NOT_FOUND_ERROR = "cex.export.job.error.notFound";
  public final static String EXPORT_JOB_NOT_READY_ERROR = "cex.export.job.error.notReady";
  public final static String EXPORT_ERROR = "cex.export.error";
  public final static String EXPORT_FILE_NOT_FOUND_ERROR = "cex.export.file.error.notFound";
  public final static String EXPORT_FILE_DOWNLOAD_ERROR = "cex.export.file.error";
  public final static String EXPORT_POLL_ERROR = "cex.export.poll.error";
  /**
   * Font keys name their case in the last segment: an invalid extension, too many files, no files,
   * or an exceeded upload size.
   */
  public final static String FONTS_UPLOAD_ERROR = "cex.fonts.save.error";
  public final static String FONT_FILE_EXTENSION_ERROR = "cex.fonts.save.error.invalidExtension";
  public final static String FONTS_FILE_LIST_SIZE_ERROR = "cex.fonts.save.error.tooManyFiles";
  public final static String FONTS_FILE_LIST_EMPTY_ERROR = "cex.fonts.save.error.noFiles";
  public final static String FONT_NOT_FOUND_ERROR = "cex.fonts.error.notFound";
  public final static String MAX_UPLOAD_SIZE_EXCEEDED_ERROR = "cex.fonts.upload.uploadSizeExceeded";
  /**
   * Profile and stylesheet keys separate not-found from invalid data, and stylesheets have their
   * own key for invalid CSS.
   */
  public final static String PROFILE_NOT_FOUND_ERROR = "cex.profile.error.notFound";
  public final static String PROFILE_INVALID_DATA_ERROR = "cex.profile.error.invalid";
  public final static String STYLESHEET_NOT_FOUND_ERROR = "cex.stylesheet.error.notFound";
  public final static String STYLESHEET_INVALID_DATA_ERROR = "cex.stylesheet.error.invalid";
  public final static String STYLESHEET_INVALID_CSS_ERROR = "cex.stylesheet.error.invalidCss";
  public final static String EXPORT_INVALID_DATA_ERROR = "cex.export.error.invalid";
  /**
   * These two keys end in EXCEPTION rather than ERROR but are plain message keys like the rest.
   */
  public final static String REMOTE_API_KEY_ALREADY_GENERATED_EXCEPTION = "cex.remote.error.apiKeyAlreadyGenerated";
  public final static String REMOTE_API_KEY_NOT_FOUND_EXCEPTION = "cex.remote.error.notFound";

  /**
   * Message parameter keys
   */
  public final static String PARAM_NAME_MESSAGE_PARAMETER = "paramName";
  /**
   * These values are placeholder names used inside messages, not message keys, so they carry no
   * prefix.
   */
  public final static String ID_MESSAGE_PARAMETER = "id";
  public final static String HASH_MESSAGE_PARAMETER = "hash";
  public final static String LABELS_MESSAGE_PARAMETER = "labels";
  public final static String FILE_PATH_MESSAGE_PARAMETER = "filePath";
  public final static String FILE_NAME_MESSAGE_PARAMETER = "fileName";
  public final static String ERROR_REASON_PARAMETER = "reason";
  public final static String ERROR_MESSAGE_PARAMETER = "errorMessage";
}
