package app.dalvofen;

/**
 * What a request to a device yields: a parsed reply (probe match, metadata, status, job reply...)
 * that the caller casts to the type it asked for.
 */
public interface PrinterSource {
}
