/*
 * Records a moving transform as a stream of keyframes and plays it back by interpolating between
 * them. Transforms are 12-float arrays: a row-major 3x3 rotation in indices 0 to 8 and a
 * translation in 9 to 11. appendFrame turns each rotation into a unit quaternion and writes it
 * with the translation and time, skipping frames closer than tolerance to the last saved one.
 * sample reads keys forward as time grows and rebuilds a matrix from a normalized blend of the two
 * keys around that time. setFromMatrix fixes the start pose used before the first key, and rewind
 * returns playback to it.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * A track either records into data or reads from source; appendFrame clears the reading streams
 * and setPlaybackData clears the writing ones.
 */
public class RotationTrack
{

    /**
     * Recorded frames; null when nothing has been recorded or after setPlaybackData.
     */
    private ByteArrayOutputStream data = null;

    private DataOutputStream writer = null;

    /**
     * Stream being played; when made from a recording it is a copy of data, so it does not grow as
     * frames are appended.
     */
    private ByteArrayInputStream source = null;

    private DataInputStream decoder = null;

    /**
     * Message of the most recent caught exception.
     */
    private String error = "";

    /**
     * Cyclic successor of each axis, 0 to 1, 1 to 2 and 2 to 0, used to pick the other two axes
     * once the largest diagonal entry is chosen.
     */
    int[] axisNext = { 1, 2, 0 };

    /**
     * During playback this holds the key being moved toward; after setFromMatrix or rewind it
     * holds the start pose.
     */
    float qx;

    float qy;

    float qz;

    float qw;

    /**
     * Quaternion of the key being moved away from.
     */
    float lastX;

    float lastY;

    float lastZ;

    float lastW;

    /**
     * Blended rotation that sample writes into the matrix.
     */
    float curX;

    float curY;

    float curZ;

    float curW;

    /**
     * Blended translation.
     */
    float tx;

    float ty;

    float tz;

    /**
     * Translation of the key being moved toward, or the start translation before the first key is
     * read.
     */
    float ux;

    float uy;

    float uz;

    /**
     * Translation of the key being moved away from.
     */
    float lastTx;

    float lastTy;

    float lastTz;

    /**
     * Start translation restored by rewind.
     */
    float startUx;

    float startUy;

    float startUz;

    /**
     * Start rotation restored by rewind.
     */
    float startX;

    float startY;

    float startZ;

    float startW;

    /**
     * Time of the key being moved away from; 0 for the start pose.
     */
    long start;

    /**
     * Time of the last written frame, used to space frames by tolerance.
     */
    long lastSave;

    /**
     * Time of the key being moved toward; 0 before any key is read.
     */
    long lastSampled;

    /**
     * Minimum time between two written frames.
     */
    long tolerance;

    /**
     * Recording time limit; rewind and setFromMatrix copy it back into end.
     */
    long length;

    /**
     * Frames at or after end are not written; recordAt sets it to 0.
     */
    long end;

    /**
     * Scratch for the general conversion branch, shared by setFromMatrix and appendFrame.
     */
    float[] tmp;


    /**
     * Starts with no stream; setFromMatrix gives the track its start pose.
     */
    public RotationTrack( long tolerance, long length )
    {
        this.tolerance = tolerance;
        this.length = this.end = length;

        this.data = null;
        this.writer = null;
        this.decoder = null;
        this.source = null;
        this.tmp = new float[ 4 ];
        this.lastSave = 0;
    }


    /**
     * For a positive trace the w term leads; the identity gives f 3, gamma 2, qw 1 and delta 0.25,
     * so x, y and z come out 0.
     */
    public void setFromMatrix( float[] transform )
    {

        // Converts the rotation part of the matrix into a normalized quaternion
        float f = transform[ 0 ] + transform[ 4 ] + transform[ 8 ];

        if( f > 0 )
        {
            float gamma, delta;
            gamma = ( float )Math.sqrt( f + 1 );
            qw = gamma / 2;
            delta = 0.5f / gamma;
            qx = ( transform[ 7 ] - transform[ 5 ] ) * delta;
            qy = ( transform[ 2 ] - transform[ 6 ] ) * delta;
            qz = ( transform[ 3 ] - transform[ 1 ] ) * delta;
        }
        else
        {
            // Otherwise the axis with the largest diagonal entry leads; a half turn about x has
            // diagonal 1, -1, -1, so a is 0, gamma is sqrt(1 + 2 + 1) = 2, tmp[0] is 1 and the
            // other parts come out 0.
            int a = 0;
            if( transform[ 4 ] > transform[ 0 ] ) a = 1;
            if( transform[ 8 ] > transform[ a * 4 ] ) a = 2;
            int b = axisNext[ a ];
            int c = axisNext[ b ];
            float gamma;
            gamma = ( float )Math.sqrt( transform[ a * 4 ] - ( transform[ b * 4 ] + transform[ c * 4 ] ) + 1.0 );
            tmp[ a ] = gamma * 0.5f;
            // Skips the division when gamma is 0.
            if( gamma != 0 )
            {
                gamma = 0.5f / gamma;
            }
            tmp[ 3 ] = ( transform[ b + c * 3 ] - transform[ c + b * 3 ] ) * gamma;
            tmp[ b ] = ( transform[ a + b * 3 ] + transform[ b + a * 3 ] ) * gamma;
            tmp[ c ] = ( transform[ a + c * 3 ] + transform[ c + a * 3 ] ) * gamma;
            qx = tmp[ 0 ];
            qy = tmp[ 1 ];
            qz = tmp[ 2 ];
            qw = tmp[ 3 ];
        }
        // Dividing by the length makes the stored quaternion unit length even if rounding has
        // drifted.
        f = ( float )Math.sqrt( qx * qx + qy * qy + qz * qz + qw * qw );

        qx /= f;
        qy /= f;
        qz /= f;
        qw /= f;
        // The normalized pose is also left in qx to qw and ux to uz, so playback before the first
        // key starts from it.
        this.startX = qx;
        this.startY = qy;
        this.startZ = qz;
        this.startW = qw;
        this.startUx = this.ux = transform[ 9 ];
        this.startUy = this.uy = transform[ 10 ];
        this.startUz = this.uz = transform[ 11 ];
        // Resets playback timing and reopens recording up to length; lastSave is left as it was.
        this.start = 0;
        this.lastSampled = 0;
        this.end = this.length;
    }


    /**
     * Null drops every stream, so sample returns its matrix unchanged; other data is played from
     * its first byte and any recording is discarded.
     */
    public void setPlaybackData( byte[] data )
    {

        if( data == null )
        {
            this.data = null;
            this.writer = null;
            this.decoder = null;
            this.source = null;
        }
        else
        {
            this.source = new ByteArrayInputStream( data );
            this.decoder = new DataInputStream( this.source );
            this.data = null;
            this.writer = null;
        }
        // Back at the start pose, the first sample at a positive time reads the first frame and
        // interpolates from that pose.
        rewind();
    }


    /**
     * Also true once rewind or sample has made a stream from a recording, not only after
     * setPlaybackData.
     */
    public boolean hasPlaybackData()
    {

        if( this.source != null )
        {
            return true;
        }
        return false;
    }


    /**
     * Moves lastSave back by tolerance so the spacing test passes, writes one frame, then sets end
     * to 0 so later appendFrame calls write nothing until rewind or setFromMatrix.
     */
    public void recordAt( float[] transform, long time )
    {
        this.lastSave = time - this.tolerance;

        appendFrame( transform, time );

        this.end = 0;
    }


    public void appendFrame( float[] transform, long time )
    {
        // Local, so recording leaves the playback keys in the fields alone.
        float qx, qy, qz, qw;
        float f = transform[ 0 ] + transform[ 4 ] + transform[ 8 ];

        if( time >= this.end )
        {
            return;
        }
        // With tolerance 100 and lastSave 0, a frame at 50 is skipped, 120 is written, 200 is
        // skipped and 220 is written.
        if( time >= this.end || time - this.lastSave < this.tolerance )
            return;
        this.lastSave = time;

        // The first write creates the buffer and clears the playback streams, so recording and
        // playback never share a stream.
        if( this.data == null )
        {
            this.data = new ByteArrayOutputStream();
            this.writer = new DataOutputStream( this.data );
            this.decoder = null;
            this.source = null;
        }

        if( f > 0 )
        {
            float gamma, delta;
            gamma = ( float )Math.sqrt( f + 1 );
            qw = gamma / 2;
            delta = 0.5f / gamma;
            qx = ( transform[ 7 ] - transform[ 5 ] ) * delta;
            qy = ( transform[ 2 ] - transform[ 6 ] ) * delta;
            qz = ( transform[ 3 ] - transform[ 1 ] ) * delta;
        }
        else
        {
            int a = 0;
            if( transform[ 4 ] > transform[ 0 ] )
            {
                a = 1;
            }
            if( transform[ 8 ] > transform[ a * 4 ] )
            {
                a = 2;
            }
            int b = axisNext[ a ];
            int c = axisNext[ b ];
            float gamma;
            gamma = ( float )Math.sqrt( transform[ a * 4 ] - ( transform[ b * 4 ] + transform[ c * 4 ] ) + 1.0 );
            tmp[ a ] = gamma * 0.5f;
            if( gamma != 0 )
            {
                gamma = 0.5f / gamma;
            }
            tmp[ 3 ] = ( transform[ b + c * 3 ] - transform[ c + b * 3 ] ) * gamma;
            tmp[ b ] = ( transform[ a + b * 3 ] + transform[ b + a * 3 ] ) * gamma;
            tmp[ c ] = ( transform[ a + c * 3 ] + transform[ c + a * 3 ] ) * gamma;
            qx = tmp[ 0 ];
            qy = tmp[ 1 ];
            qz = tmp[ 2 ];
            qw = tmp[ 3 ];
        }

        f = ( float )Math.sqrt( qx * qx + qy * qy + qz * qz + qw * qw );

        qx /= f;
        qy /= f;
        qz /= f;
        qw /= f;

        // Frame layout: quaternion (x, y, z, w), translation (x, y, z), timestamp
        try
        {

            // Each frame takes 36 bytes: seven 4 byte float bit patterns and one 8 byte time.
            this.writer.writeInt( Float.floatToIntBits( qx ) );
            this.writer.writeInt( Float.floatToIntBits( qy ) );
            this.writer.writeInt( Float.floatToIntBits( qz ) );
            this.writer.writeInt( Float.floatToIntBits( qw ) );
            this.writer.writeInt( Float.floatToIntBits( transform[ 9 ] ) );
            this.writer.writeInt( Float.floatToIntBits( transform[ 10 ] ) );
            this.writer.writeInt( Float.floatToIntBits( transform[ 11 ] ) );
            this.writer.writeLong( time );
        }
        catch( Exception e )
        {
            this.error = e.getMessage();
        }
    }


    /**
     * Restores the start pose and timing so playback restarts at the first frame. A recording is
     * snapshotted anew here, because toByteArray copies, so frames appended afterwards are seen
     * only after the next rewind.
     */
    public void rewind()
    {
        if( this.data != null )
        {
            this.source = new ByteArrayInputStream( this.data.toByteArray() );
            this.decoder = new DataInputStream( this.source );
        }

        if( this.decoder != null )
        {
            try
            {
                // A ByteArrayInputStream that was never marked resets to its first byte.
                this.decoder.reset();
            }
            catch( Exception e )
            {
                this.error = e.getMessage();
            }
        }

        this.qx = this.startX;
        this.qy = this.startY;
        this.qz = this.startZ;
        this.qw = this.startW;
        this.ux = this.startUx;
        this.uy = this.startUy;
        this.uz = this.startUz;
        this.start = 0;
        this.lastSampled = 0;
        // lastSave 0 and end back at length let recording resume after recordAt closed it.
        this.lastSave = 0;
        this.end = this.length;
    }


    /**
     * Returns a copy of the recorded bytes, or null when nothing is recorded or data was loaded
     * through setPlaybackData.
     */
    public byte[] getRecordedData()
    {
        if( this.data != null )
        {
            return this.data.toByteArray();
        }
        else
        {
            return null;
        }
    }


    public float[] sample( float[] matrix, long time )
    {

        // With no recording and no loaded data the matrix is returned untouched.
        if( this.source == null && this.data == null )
            return matrix;

        try
        {
            // Fires only when time is past the loaded key and no bytes remain; a time at or before
            // that key still interpolates.
            if( this.decoder != null && this.lastSampled < time && this.decoder.available() == 0 )
            {

                // End of the track: the translation's y is set to an out-of-range marker
                matrix[ 10 ] = -10000f;
                return matrix;
            }

            // A recording with no stream yet gets one copied from data here.
            if( this.source == null && this.data != null )
            {
                this.source = new ByteArrayInputStream( this.data.toByteArray() );
                this.decoder = new DataInputStream( this.source );
            }

            // Moves the loaded frame into the origin slot and reads the next frame, until the
            // frame at or after time is loaded. The origin is the previous key itself, not the
            // last interpolated pose.
            while( this.lastSampled < time )
            {
                if( this.decoder.available() == 0 )
                {

                    matrix[ 10 ] = -10000f;
                    return matrix;
                }

                this.lastX = this.curX = this.qx;
                this.lastY = this.curY = this.qy;
                this.lastZ = this.curZ = this.qz;
                this.lastW = this.curW = this.qw;
                this.lastTx = this.ux;
                this.lastTy = this.uy;
                this.lastTz = this.uz;
                // start takes the old key's time, so u below runs from 0 at that key to 1 at the
                // newly read one.
                this.start = this.lastSampled;

                this.qx = Float.intBitsToFloat( this.decoder.readInt() );
                this.qy = Float.intBitsToFloat( this.decoder.readInt() );
                this.qz = Float.intBitsToFloat( this.decoder.readInt() );
                this.qw = Float.intBitsToFloat( this.decoder.readInt() );
                this.ux = Float.intBitsToFloat( this.decoder.readInt() );
                this.uy = Float.intBitsToFloat( this.decoder.readInt() );
                this.uz = Float.intBitsToFloat( this.decoder.readInt() );
                this.lastSampled = this.decoder.readLong();
            }

            // After the loop u lies in (0, 1]; keys at 100 and 200 with time 140 give u 0.4.
            float u = ( float )( time - this.start ) / ( float )( this.lastSampled - this.start );

            // Interpolate along the shorter arc
            if( this.curX * this.qx + this.curY * this.qy + this.curZ * this.qz + this.curW * this.qw < 0 )
            {

                // A negative dot product puts the keys in opposite hemispheres; blending toward
                // minus q, the same rotation, gives last minus u times (q plus last) and takes the
                // shorter way round.
                this.curX = this.lastX - u * ( this.qx + this.lastX );
                this.curY = this.lastY - u * ( this.qy + this.lastY );
                this.curZ = this.lastZ - u * ( this.qz + this.lastZ );
                this.curW = this.lastW - u * ( this.qw + this.lastW );
            }
            else
            {

                this.curX = this.lastX + u * ( this.qx - this.lastX );
                this.curY = this.lastY + u * ( this.qy - this.lastY );
                this.curZ = this.lastZ + u * ( this.qz - this.lastZ );
                this.curW = this.lastW + u * ( this.qw - this.lastW );
            }
            // A linear blend shrinks the quaternion between keys, so this division restores unit
            // length before the matrix is built.
            float f = ( float )Math.sqrt( this.curX * this.curX + this.curY * this.curY + this.curZ * this.curZ + this.curW * this.curW );
            this.curX /= f;
            this.curY /= f;
            this.curZ /= f;
            this.curW /= f;
            // Translation is blended linearly with the same u.
            this.tx = this.lastTx + u * ( this.ux - this.lastTx );
            this.ty = this.lastTy + u * ( this.uy - this.lastTy );
            this.tz = this.lastTz + u * ( this.uz - this.lastTz );

            // Quaternion to row-major matrix, the reverse of the conversion in setFromMatrix; cur
            // (0, 0, 0, 1) yields the identity.
            double xx = this.curX * this.curX;
            double xy = this.curX * this.curY;
            double xz = this.curX * this.curZ;
            double xw = this.curX * this.curW;
            double yy = this.curY * this.curY;
            double yz = this.curY * this.curZ;
            double yw = this.curY * this.curW;
            double zz = this.curZ * this.curZ;
            double zw = this.curZ * this.curW;
            matrix[ 0 ] = ( float )( 1 - 2 * ( yy + zz ) );
            matrix[ 1 ] = ( float )( 2 * ( xy - zw ) );
            matrix[ 2 ] = ( float )( 2 * ( xz + yw ) );
            matrix[ 3 ] = ( float )( 2 * ( xy + zw ) );
            matrix[ 4 ] = ( float )( 1 - 2 * ( xx + zz ) );
            matrix[ 5 ] = ( float )( 2 * ( yz - xw ) );
            matrix[ 6 ] = ( float )( 2 * ( xz - yw ) );
            matrix[ 7 ] = ( float )( 2 * ( yz + xw ) );
            matrix[ 8 ] = ( float )( 1 - 2 * ( xx + yy ) );
            matrix[ 9 ] = this.tx;
            matrix[ 10 ] = this.ty;
            matrix[ 11 ] = this.tz;

        }
        catch( Exception e )
        {
            // Only stream calls throw here, and every matrix write comes after them, so on failure
            // the matrix is returned as passed in.
            this.error = e.getMessage();
        }
        return matrix;
    }

}
