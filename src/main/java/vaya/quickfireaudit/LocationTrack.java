package vaya.quickfireaudit;

/**
 * Only the type of QuickAuditActivity's unused locationTrack field; LocationHandler does the work.
 */
class LocationTrack {
}
