// Stand-in for the OPLUS physics engine's collision shape (a whole engine, served by no registry): the plain world
// of this stand-in has no collisions, so a shape only describes a body's outline.
package com.oplus.physicsengine.collision.shapes;

public abstract class Shape {
}
