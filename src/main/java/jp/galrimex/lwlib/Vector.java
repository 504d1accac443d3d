/*
 * Holds a mutable 3D float vector and its arithmetic: instance methods change the receiver, while
 * static Add, Sub and Cross write into a caller-supplied output vector. GetAngle and GetAngleYZ
 * give radians from the arc cosine of a dot product of normalized vectors, and Rotation turns the
 * receiver about an axis. The unit vectors are public, static and not final, so changing one
 * affects every later use, including GetAngleYZ's use of VectorZ.
 */
package jp.galrimex.lwlib;

public class Vector {
    public float x,y,z;
    public static Vector VectorX = new Vector(1,0,0);
    public static Vector VectorY = new Vector(0,1,0);
    public static Vector VectorZ = new Vector(0,0,1);
    
    public Vector(){
        
    }
    
    public Vector(float x,float y,float z){
        Set(x,y,z);
    }
    
    public void Set(float x,float y,float z){
        this.x = x;
        this.y = y;
        this.z = z;
    }
    
    public void Set(Vector v){
        Set(v.x,v.y,v.z);
    }
    
    /**
     * A zero vector has norm 0 and is left unchanged, so the result is unit length only for
     * nonzero input.
     */
    public void Normalize(){
        float norm = (float)Math.sqrt(x*x + y*y + z*z);
        if(0 < norm){
            float dnorm = 1.0f/norm;
            this.x *= dnorm;
            this.y *= dnorm;
            this.z *= dnorm;
        }
    }
    
    public static void Add(Vector v,Vector v0,Vector v1){
        v.x = v0.x + v1.x;
        v.y = v0.y + v1.y;
        v.z = v0.z + v1.z;
        return;
    }
    
    public void Add(Vector v){
        this.x += v.x;
        this.y += v.y;
        this.z += v.z;
    }
    
    public static void Sub(Vector v,Vector v0,Vector v1){
        v.x = v0.x - v1.x;
        v.y = v0.y - v1.y;
        v.z = v0.z - v1.z;
        return;
    }
    
    public void Mult(float mult){
        this.x *= mult;
        this.y *= mult;
        this.z *= mult;
    }
    
    /**
     * Because Normalize skips a zero vector, (0,0,0) stays zero for any len.
     */
    public void SetLength(float len){
        Normalize();
     
        this.x *= len;
        this.y *= len;
        this.z *= len;
    }
    
    public float Length(){
        return (float)Math.sqrt(x*x + y*y + z*z);
    }
    
    static float GetDistance(float x0,float y0,float z0,float x1,float y1,float z1){
        float x = x0-x1;
        float y = y0-y1;
        float z = z0-z1;
        return (float)Math.sqrt(x*x + y*y + z*z);
    }
    
    public static float GetDistance2D(float x0,float y0,float x1,float y1){
        float x = x0-x1;
        float y = y0-y1;
        return (float)Math.sqrt(x*x + y*y);
    }
	
	// Stores the cross product of v0 and v1 in v.
	public static void Cross(Vector v,Vector v0,Vector v1){
		// Each line reads v0 and v1 after earlier components of v are written, so v must not be
		// the same object as v0 or v1.
		v.x = v0.y * v1.z - v0.z * v1.y;
		v.y = v0.z * v1.x - v0.x * v1.z;
		v.z = v0.x * v1.y - v0.y * v1.x;
		return;
	}
	
	public static float InnerProduct(Vector v0,Vector v1){
		return v0.x*v1.x + v0.y*v1.y + v0.z*v1.z;
	}
	
	public static float GetAngle(Vector v0,Vector v1){
		float		r;
		float		angle;
		
		// Both arguments are normalized in place, so the caller's vectors come back unit length.
		v0.Normalize();
		v1.Normalize();
		r		= InnerProduct(v0,v1);
		// Rounding can push r just past 1 or -1, where acos returns NaN, so both ends are clamped.
		if (1 <= r){
			angle = 0.0f;
		}else if (r <= -1){
			angle = 3.14f;
		}else{
			angle = (float)Math.acos(r);
		}
		return angle;
	}

	public static float GetAngleYZ(Vector v){
		Vector		v0;
		float		angle;
		float		r;
		
		v0		= new Vector();
		// Projects onto the XZ plane. For (1,0,1), r is about 0.707 and the angle about 0.785; for
		// (-1,0,0), r is 0 and the result is negated to about -1.571.
		v0.Set(v.x,0,v.z);
		v0.Normalize();
		r		= InnerProduct(v0,VectorZ);
		if (1 <= r){
			angle = 0.0f;
		}else if (r <= -1){
			angle = 3.14f;
		}else{
			angle = (float)Math.acos(r);
			if (v.x < 0){
				angle = -angle;
			}
		}
		return angle;
	}
    
    public void Rotation(Vector axis,float radian){
        float x,y,z;
        x = axis.x;
        y = axis.y;
        z = axis.z;
        float norm = (float)Math.sqrt(x*x + y*y + z*z);
        if(0 < norm){
            float dnorm = 1.0f/norm;
            x *= dnorm;
            y *= dnorm;
            z *= dnorm;
        }else{
            // A zero-length axis leaves the vector unchanged.
            return;
        }
        
        float sin,cos;
        sin = (float)Math.sin(radian);
        cos = (float)Math.cos(radian);
        float m00,m01,m02;
        float m10,m11,m12;
        float m20,m21,m22;
        
        // Applied as row vector times matrix, this gives Rodrigues rotation about the unit axis,
        // counterclockwise by radian when seen from the axis tip.
        m00 = x*x*(1-cos) + cos;
        m01 = x*y*(1-cos) + z*sin;
        m02 = x*z*(1-cos) - y*sin;
        
        m10 = x*y*(1-cos) - z*sin;
        m11 = y*y*(1-cos) + cos;
        m12 = y*z*(1-cos) + x*sin;
        
        m20 = z*x*(1-cos) + y*sin;
        m21 = z*y*(1-cos) - x*sin;
        m22 = z*z*(1-cos) + cos;
        
        // The old components are copied first because this.x is overwritten before y and z are
        // computed.
        x = this.x;
        y = this.y;
        z = this.z;
        
        this.x = x*m00 + y*m10 + z*m20;
        this.y = x*m01 + y*m11 + z*m21;
        this.z = x*m02 + y*m12 + z*m22;
        
        

    }
}
