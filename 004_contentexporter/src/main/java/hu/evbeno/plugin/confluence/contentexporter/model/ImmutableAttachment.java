package hu.evbeno.plugin.confluence.contentexporter.model;

import jakarta.annotation.Nullable;

import java.util.Objects;

import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;

/**
 * Immutable implementation of {@link Attachment}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableAttachment.builder()}.
 */
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@Generated(from = "Attachment", generator = "Immutables")
@Immutable
public final class ImmutableAttachment
    extends Attachment {
  @Nullable
  private final Long attachmentMaxSize;

  private ImmutableAttachment(
      @Nullable Long attachmentMaxSize) {
    this.attachmentMaxSize = attachmentMaxSize;
  }

  /**
   * @return The value of the {@code attachmentMaxSize} attribute
   */
  @Nullable
  @Override
  public Long attachmentMaxSize() {
    return attachmentMaxSize;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Attachment#attachmentMaxSize() attachmentMaxSize} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for attachmentMaxSize (can be {@code null})
   * @return A modified copy or the {@code this} object
   */
  public final ImmutableAttachment withAttachmentMaxSize(@Nullable Long value) {
    if (Objects.equals(this.attachmentMaxSize, value)) return this;
    return new ImmutableAttachment(value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableAttachment} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@javax.annotation.Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableAttachment
        && equalTo(0, (ImmutableAttachment) another);
  }

  private boolean equalTo(int synthetic, ImmutableAttachment another) {
    return Objects.equals(attachmentMaxSize, another.attachmentMaxSize);
  }

  /**
   * Computes a hash code from attributes: {@code attachmentMaxSize}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + Objects.hashCode(attachmentMaxSize);
    return h;
  }

  /**
   * Prints the immutable value {@code Attachment} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "Attachment{"
        + "attachmentMaxSize=" + attachmentMaxSize
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link Attachment} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable Attachment instance
   */
  public static ImmutableAttachment copyOf(Attachment instance) {
    if (instance instanceof ImmutableAttachment) {
      return (ImmutableAttachment) instance;
    }
    return ImmutableAttachment.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableAttachment ImmutableAttachment}.
   * <pre>
   * ImmutableAttachment.builder()
   *    .attachmentMaxSize(Long | null) // nullable {@link Attachment#attachmentMaxSize() attachmentMaxSize}
   *    .build();
   * </pre>
   * @return A new ImmutableAttachment builder
   */
  public static ImmutableAttachment.Builder builder() {
    return new ImmutableAttachment.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableAttachment ImmutableAttachment}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "Attachment", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    @javax.annotation.Nullable
    private Long attachmentMaxSize;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code Attachment} instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(Attachment instance) {
      Objects.requireNonNull(instance, "instance");
      Long attachmentMaxSizeValue = instance.attachmentMaxSize();
      if (attachmentMaxSizeValue != null) {
        attachmentMaxSize(attachmentMaxSizeValue);
      }
      return this;
    }

    /**
     * Initializes the value for the {@link Attachment#attachmentMaxSize() attachmentMaxSize} attribute.
     * @param attachmentMaxSize The value for attachmentMaxSize (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder attachmentMaxSize(@Nullable Long attachmentMaxSize) {
      this.attachmentMaxSize = attachmentMaxSize;
      return this;
    }

    /**
     * Builds a new {@link ImmutableAttachment ImmutableAttachment}.
     * @return An immutable instance of Attachment
     */
    public ImmutableAttachment build() {
      return new ImmutableAttachment(attachmentMaxSize);
    }
  }
}
