/*
 * Holds a particle's position, size, speed and alpha; each advance call adds speed to posY, so
 * speed and position must be set before advancing.
 */
package com.velrivel.mahamrityunjay;

public class Particle {
	 public void advance(){ this.posY += this.speed; }

	 public void setPosX(int posX) { this.posX = posX; }
	 public int getSize() { return size; }
	 public int getPosX() { return posX; }
	 public int getPosY() { return posY; }
	 public void setPosY(int posY) { this.posY = posY; }
	 public void setSpeed(int speed) { this.speed = speed; }
	 public void setSize(int size) { this.size = size; }
	 public int getAlpha() { return alpha; }
	 public void setAlpha(int alpha) { this.alpha = alpha; }
	 int posY,posX;
	 int size;
	 int speed;
	 /**
	  * Starts fully opaque at 255 until setAlpha changes it.
	  */
	 int alpha=255;
}
