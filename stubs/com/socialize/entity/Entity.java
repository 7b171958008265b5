/*
 * Stand-in for the Socialize SDK's Entity, which no registry serves: only the type of
 * KaiSearchService's unused field.
 */
package com.socialize.entity;

public class Entity {
}
