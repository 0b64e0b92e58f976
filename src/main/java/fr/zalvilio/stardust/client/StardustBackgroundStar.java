/*
 * Holds one decorative background star's placement and look; yaw and rotation are in degrees.
 */
package fr.zalvilio.stardust.client;

record StardustBackgroundStar(float yaw, float altitude, float brightness, float size, float rotationDegrees) {
}
