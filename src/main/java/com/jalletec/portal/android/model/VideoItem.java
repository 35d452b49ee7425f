/*
 * Declares a NewsItem subtype that adds no fields or behaviour.
 */
package com.jalletec.portal.android.model;

public class VideoItem extends NewsItem {
}
