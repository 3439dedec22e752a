package org.dranonor.widget.persistentsearch;

import java.io.Serializable;

/**
 * A category of a search result's channel.
 */
public class CategoryModel implements Serializable {
}
