/*
 * A client-side proxy for the remote Scmd_int interface: each method sends its call over Java RMI
 * through the RemoteRef that RemoteStub holds, then returns the server's result or rethrows its
 * exception. The static initializer checks once, when the class loads, whether RemoteRef offers
 * invoke(Remote, Method, Object[], long). If it does, every method passes that call its cached
 * Method object, an argument array and a method hash. Otherwise each method opens a RemoteCall
 * with its index into the operations table and the interface hash, writes its arguments in
 * declared order, invokes, reads the typed reply and releases the call with done. Both paths let
 * RuntimeException and RemoteException through unchanged and wrap any other checked exception in
 * UnexpectedException.
 */
package scm.implementation;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.BitSet;
import java.util.Vector;

import scm.exceptions.PortAllocationException;
import scm.interfaces.Scmd_int;
import scm.interfaces.ServerChat_int;
import scm.interfaces.User_int;
import scm.transport.Chit_d;
import scm.transport.License_d;
import scm.transport.SoftwareVersion_d;

/**
 * Callers hold instances as Scmd_int, so each of the twenty-two methods below keeps the
 * interface's signature and declared exceptions, and each maps to one entry of the operations
 * table.
 */
public final class Scmd_i_Stub
    extends RemoteStub
    implements Scmd_int, Remote
{
    /**
     * No reference is bound here, yet every method dereferences the inherited ref field, so a stub
     * built this way needs its reference set by other means before any call is made.
     */
    public Scmd_i_Stub() {}

    /**
     * Binds the stub to the RemoteRef that carries every call below; the reference decides which
     * server object and transport are used.
     */
    public Scmd_i_Stub(RemoteRef ref) { super(ref); }

    /**
     * Operation 0; it takes no arguments and reads back a primitive boolean.
     */
    public boolean bypassAutoLogin () throws RemoteException
    {
        // The try wraps both call paths so the catch clauses below give them one exception policy.
        // MarshalException and UnmarshalException thrown inside are RemoteExceptions, so they
        // reach the caller unchanged.
        try {
            // useReflection is static and written only by the static initializer, so every stub
            // instance in the process takes the same path.
            if (useReflection) {
                // The reflective invoke returns Object, so a primitive result comes back boxed,
                // here as Boolean, and is unboxed. The long literal is the method hash for this
                // operation; it must agree with the server's hash for the same method.
                return ((Boolean) ref.invoke(this, bypassAutoLoginMethod, (Object[]) null, -864906351141051408L)).booleanValue();
            } else {
                // Index 0 must be the position of "boolean bypassAutoLogin()" in the operations
                // table. Reordering that table without changing these indices would make calls run
                // the wrong server operation.
                RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
                // With no arguments there is nothing to write between newCall and invoke. An
                // exception raised by the server surfaces from this invoke.
                ref.invoke(call);
                try { 
                    ObjectInput in = call.getInputStream();
                    // Primitive results travel as raw data, so they are read with the matching
                    // primitive read rather than readObject.
                    return in.readBoolean();
                }
                catch (IOException e) {
                    // A read failure becomes UnmarshalException, which the RemoteException clause
                    // below then passes through untouched.
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    // done runs in finally, so the call is released whether the read succeeds or
                    // fails.
                    ref.done(call);
                }
            }
        }
        catch (RuntimeException e) { throw e; }
        catch (RemoteException e) { throw e; }
        catch (Exception e) { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * Operation 1; it sends a String and a Chit_d and reads back a boolean.
     */
    public boolean checkPwdExpiry (String sn, Chit_d chit) throws RemoteException
    {
        try {
            if (useReflection) {
                // The array order must match the parameter types that checkPwdExpiryMethod was
                // resolved with, (String, Chit_d), or the reflective invoke would pass arguments
                // in the wrong slots.
                Object[] args = { sn, chit };
                // The hash is specific to this method signature; the server uses it to pick the
                // operation instead of the table index.
                return ((Boolean) ref.invoke(this, checkPwdExpiryMethod, args, 158527560301989011L)).booleanValue();
            } else {
                // Arguments can only be written after newCall, because the call supplies the
                // output stream.
                RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
                try { 
                    // The server reads arguments in declared order, so sn has to be written before
                    // chit.
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(sn);
                    out.writeObject(chit);
                }
                catch (IOException e) {
                    // If writing fails, the exception is thrown before invoke, so the call never
                    // reaches the server.
                    throw new MarshalException("error marshalling arguments", e);
                }

                // invoke comes after every argument has been written.
                ref.invoke(call);
                try { 
                    ObjectInput in = call.getInputStream();
                    return in.readBoolean();
                }
                catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        }
        catch (RuntimeException e) { throw e; }
        catch (RemoteException e) { throw e; }
        catch (Exception e) { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * Operation 2; the reply is a raw Vector read as a serialized object.
     */
    public Vector getAllUsers () throws RemoteException
    {
        try {
            if (useReflection) {
                // No arguments, so a null array is passed; the cast selects the Object[] overload
                // parameter type.
                return (Vector) ref.invoke(this, getAllUsersMethod, (Object[]) null, -1711724411556818567L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
                ref.invoke(call);
                try { 
                    ObjectInput in = call.getInputStream();
                    // readObject can throw ClassNotFoundException when the reply holds an object
                    // whose class this client cannot load; both that case and I/O errors become
                    // UnmarshalException.
                    return (Vector) in.readObject();
                }
                catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                }
                catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        }
        catch (RuntimeException e) { throw e; }
        catch (RemoteException e) { throw e; }
        catch (Exception e) { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * Operation 3; the reply is typed as ServerChat_int.
     */
    public ServerChat_int getChatInterface () throws RemoteException
    {
        try {
            if (useReflection) {
                return (ServerChat_int) ref.invoke(this, getChatInterfaceMethod, (Object[]) null, 5432998726376846309L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
                ref.invoke(call);
                try { 
                    ObjectInput in = call.getInputStream();
                    // If the server-side object is exported for RMI, the stream carries a stub in
                    // its place, so calls on the returned value also go over the network.
                    return (ServerChat_int) in.readObject();
                }
                catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                }
                catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        }
        catch (RuntimeException e) { throw e; }
        catch (RemoteException e) { throw e; }
        catch (Exception e) { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * Operation 4; reads a primitive int.
     */
    public int getCompressionThreshold () throws RemoteException
    {
        try {
            if (useReflection) {
                // The boxed Integer from the reflective path is unboxed to the int return type.
                return ((Integer) ref.invoke(this, getCompressionThresholdMethod, (Object[]) null, 6498208307550876954L)).intValue();
            } else {
                RemoteCall call = ref.newCall(this, operations, 4, interfaceHash);
                ref.invoke(call);
                try { 
                    ObjectInput in = call.getInputStream();
                    // readInt takes exactly four bytes from the reply stream.
                    return in.readInt();
                }
                catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        }
        catch (RuntimeException e) { throw e; }
        catch (RemoteException e) { throw e; }
        catch (Exception e) { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * Operation 5; a String is an object on the wire, so it is read with readObject and cast.
     */
    public String getGenerationKey () throws RemoteException
    {
        try {
            if (useReflection) {
                return (String) ref.invoke(this, getGenerationKeyMethod, (Object[]) null, 9195428816558880239L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 5, interfaceHash);
                ref.invoke(call);
                try { 
                    ObjectInput in = call.getInputStream();
                    // A null reply passes the cast and reaches the caller as null.
                    return (String) in.readObject();
                }
                catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                }
                catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        }
        catch (RuntimeException e) { throw e; }
        catch (RemoteException e) { throw e; }
        catch (Exception e) { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * Operation 6; reads a License_d object.
     */
    public License_d getLicenseData () throws RemoteException
    {
        try {
            if (useReflection) {
                return (License_d) ref.invoke(this, getLicenseDataMethod, (Object[]) null, 8076049401031791353L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 6, interfaceHash);
                ref.invoke(call);
                try { 
                    ObjectInput in = call.getInputStream();
                    // The License_d class must be loadable on the client, or the read fails with
                    // ClassNotFoundException, which is rethrown as UnmarshalException.
                    return (License_d) in.readObject();
                }
                catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                }
                catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        }
        catch (RuntimeException e) { throw e; }
        catch (RemoteException e) { throw e; }
        catch (Exception e) { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * Operation 7; reads a primitive int.
     */
    public int getMinimumPasswordLength () throws RemoteException
    {
        try {
            if (useReflection) {
                return ((Integer) ref.invoke(this, getMinimumPasswordLengthMethod, (Object[]) null, 3380480723214079892L)).intValue();
            } else {
                RemoteCall call = ref.newCall(this, operations, 7, interfaceHash);
                ref.invoke(call);
                try { 
                    ObjectInput in = call.getInputStream();
                    return in.readInt();
                }
                catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        }
        catch (RuntimeException e) { throw e; }
        catch (RemoteException e) { throw e; }
        catch (Exception e) { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * Operation 8; sends one String key and reads back a String.
     */
    public String getSCMProperty (String key) throws RemoteException
    {
        try {
            if (useReflection) {
                // A one-element array matching the single String parameter that
                // getSCMPropertyMethod was resolved with.
                Object[] args = { key };
                return (String) ref.invoke(this, getSCMPropertyMethod, args, -1151564625224632494L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 8, interfaceHash);
                try { 
                    ObjectOutput out = call.getOutputStream();
                    // writeObject also accepts a null key and writes a null reference.
                    out.writeObject(key);
                }
                catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }

                ref.invoke(call);
                try { 
                    ObjectInput in = call.getInputStream();
                    return (String) in.readObject();
                }
                catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                }
                catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        }
        catch (RuntimeException e) { throw e; }
        catch (RemoteException e) { throw e; }
        catch (Exception e) { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * Operation 9; besides RemoteException, it declares PortAllocationException, which either path
     * can raise when the server throws it.
     */
    public int getServerPortNumber () throws RemoteException, PortAllocationException
    {
        try {
            if (useReflection) {
                // The reflective invoke can throw the server's PortAllocationException as is; the
                // extra catch clause below lets it through before the general Exception clause
                // would wrap it.
                return ((Integer) ref.invoke(this, getServerPortNumberMethod, (Object[]) null, 2592482503463368134L)).intValue();
            } else {
                RemoteCall call = ref.newCall(this, operations, 9, interfaceHash);
                ref.invoke(call);
                try { 
                    ObjectInput in = call.getInputStream();
                    // The server's exception is raised by the invoke above, so this read runs only
                    // after a normal reply.
                    return in.readInt();
                }
                catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        }
        catch (RuntimeException e) { throw e; }
        catch (RemoteException e) { throw e; }
        catch (PortAllocationException e) { throw e; }
        catch (Exception e) { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * Operation 10; reads a String.
     */
    public String getServerVersion () throws RemoteException
    {
        try {
            if (useReflection) {
                return (String) ref.invoke(this, getServerVersionMethod, (Object[]) null, 1528335367806587545L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 10, interfaceHash);
                ref.invoke(call);
                try { 
                    ObjectInput in = call.getInputStream();
                    return (String) in.readObject();
                }
                catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                }
                catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        }
        catch (RuntimeException e) { throw e; }
        catch (RemoteException e) { throw e; }
        catch (Exception e) { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * Operation 11; reads a SoftwareVersion_d object.
     */
    public SoftwareVersion_d getSoftwareVersion () throws RemoteException
    {
        try {
            if (useReflection) {
                return (SoftwareVersion_d) ref.invoke(this, getSoftwareVersionMethod, (Object[]) null, 7750035330379502181L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 11, interfaceHash);
                ref.invoke(call);
                try { 
                    ObjectInput in = call.getInputStream();
                    return (SoftwareVersion_d) in.readObject();
                }
                catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                }
                catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        }
        catch (RuntimeException e) { throw e; }
        catch (RemoteException e) { throw e; }
        catch (Exception e) { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * Operation 12; sends a User_int and reads back a String.
     */
    public String getStatus (User_int user) throws RemoteException
    {
        try {
            if (useReflection) {
                Object[] args = { user };
                return (String) ref.invoke(this, getStatusMethod, args, 5080441830601218405L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 12, interfaceHash);
                try { 
                    ObjectOutput out = call.getOutputStream();
                    // The user object is serialized as is; if it is an exported remote object, RMI
                    // sends its stub instead.
                    out.writeObject(user);
                }
                catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }

                ref.invoke(call);
                try { 
                    ObjectInput in = call.getInputStream();
                    return (String) in.readObject();
                }
                catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                }
                catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        }
        catch (RuntimeException e) { throw e; }
        catch (RemoteException e) { throw e; }
        catch (Exception e) { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * Operation 13; reads a primitive long.
     */
    public long getSystemDbSize () throws RemoteException
    {
        try {
            if (useReflection) {
                // The reflective result arrives as a Long; unboxing a null value here would throw
                // NullPointerException, a RuntimeException that passes through unchanged.
                return ((Long) ref.invoke(this, getSystemDbSizeMethod, (Object[]) null, -4278352572450144305L)).longValue();
            } else {
                RemoteCall call = ref.newCall(this, operations, 13, interfaceHash);
                ref.invoke(call);
                try { 
                    ObjectInput in = call.getInputStream();
                    // readLong takes eight bytes from the reply.
                    return in.readLong();
                }
                catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        }
        catch (RuntimeException e) { throw e; }
        catch (RemoteException e) { throw e; }
        catch (Exception e) { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * Operation 14; sends a String and a Chit_d in that order and reads back a long.
     */
    public long getTimeToExpire (String sn, Chit_d chit) throws RemoteException
    {
        try {
            if (useReflection) {
                // The array matches the (String, Chit_d) parameter list of getTimeToExpireMethod.
                Object[] args = { sn, chit };
                return ((Long) ref.invoke(this, getTimeToExpireMethod, args, 5602682001703791700L)).longValue();
            } else {
                RemoteCall call = ref.newCall(this, operations, 14, interfaceHash);
                try { 
                    ObjectOutput out = call.getOutputStream();
                    // The write order sn, then chit, matches the parameter order the server reads.
                    out.writeObject(sn);
                    out.writeObject(chit);
                }
                catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }

                ref.invoke(call);
                try { 
                    ObjectInput in = call.getInputStream();
                    return in.readLong();
                }
                catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        }
        catch (RuntimeException e) { throw e; }
        catch (RemoteException e) { throw e; }
        catch (Exception e) { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * Operation 15; reads a raw Vector, just like operation 2, but through its own index and hash.
     */
    public Vector getUsers () throws RemoteException
    {
        try {
            if (useReflection) {
                return (Vector) ref.invoke(this, getUsersMethod, (Object[]) null, 6701517281936087850L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 15, interfaceHash);
                ref.invoke(call);
                try { 
                    ObjectInput in = call.getInputStream();
                    return (Vector) in.readObject();
                }
                catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                }
                catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        }
        catch (RuntimeException e) { throw e; }
        catch (RemoteException e) { throw e; }
        catch (Exception e) { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * Operation 16; reads a primitive boolean.
     */
    public boolean isSSLEnabled () throws RemoteException
    {
        try {
            if (useReflection) {
                return ((Boolean) ref.invoke(this, isSSLEnabledMethod, (Object[]) null, -7308394507142791888L)).booleanValue();
            } else {
                RemoteCall call = ref.newCall(this, operations, 16, interfaceHash);
                ref.invoke(call);
                try { 
                    ObjectInput in = call.getInputStream();
                    return in.readBoolean();
                }
                catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        }
        catch (RuntimeException e) { throw e; }
        catch (RemoteException e) { throw e; }
        catch (Exception e) { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * Operation 17, the three-argument login; it sends host, clientVersion and chit and reads back
     * a User_int.
     */
    public User_int login (String host, String clientVersion, Chit_d chit) throws RemoteException
    {
        try {
            if (useReflection) {
                Object[] args = { host, clientVersion, chit };
                // loginMethod was resolved with three parameters, so its hash differs from the
                // four-argument overload's hash.
                return (User_int) ref.invoke(this, loginMethod, args, 6762682193338318675L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 17, interfaceHash);
                try { 
                    ObjectOutput out = call.getOutputStream();
                    // The three arguments are written in declared order: host, clientVersion, then
                    // chit.
                    out.writeObject(host);
                    out.writeObject(clientVersion);
                    out.writeObject(chit);
                }
                catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }

                ref.invoke(call);
                try { 
                    ObjectInput in = call.getInputStream();
                    return (User_int) in.readObject();
                }
                catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                }
                catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        }
        catch (RuntimeException e) { throw e; }
        catch (RemoteException e) { throw e; }
        catch (Exception e) { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * Operation 18, the login overload that adds a BitSet; it shares the name of operation 17, so
     * only the index and hash tell the two apart.
     */
    public User_int login (String host, String clientVersion, Chit_d chit, BitSet status) throws RemoteException
    {
        try {
            if (useReflection) {
                Object[] args = { host, clientVersion, chit, status };
                // loginWithBitSetMethod rather than loginMethod is used here; mixing them up would
                // run the three-argument overload on the server and drop status.
                return (User_int) ref.invoke(this, loginWithBitSetMethod, args, 8428197270915753967L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 18, interfaceHash);
                try { 
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(host);
                    out.writeObject(clientVersion);
                    out.writeObject(chit);
                    // status is written last, after the same three arguments as the other login.
                    out.writeObject(status);
                }
                catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }

                ref.invoke(call);
                try { 
                    ObjectInput in = call.getInputStream();
                    return (User_int) in.readObject();
                }
                catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                }
                catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        }
        catch (RuntimeException e) { throw e; }
        catch (RemoteException e) { throw e; }
        catch (Exception e) { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * Operation 19; sends host, status and users and expects no return value.
     */
    public void logoff (String host, BitSet status, Vector users) throws RemoteException
    {
        try {
            if (useReflection) {
                Object[] args = { host, status, users };
                // The reflective invoke's result is discarded because the remote method is void.
                ref.invoke(this, logoffWithBitSetMethod, args, 6681335299406485945L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 19, interfaceHash);
                try { 
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(host);
                    out.writeObject(status);
                    out.writeObject(users);
                }
                catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }

                ref.invoke(call);
                // There is no reply to read, so done follows invoke directly.
                ref.done(call);
            }
        }
        catch (RuntimeException e) { throw e; }
        catch (RemoteException e) { throw e; }
        catch (Exception e) { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * Operation 20, the logoff overload without a BitSet; it sends host then users.
     */
    public void logoff (String host, Vector users) throws RemoteException
    {
        try {
            if (useReflection) {
                Object[] args = { host, users };
                // logoffMethod is the (String, Vector) lookup, distinct from
                // logoffWithBitSetMethod.
                ref.invoke(this, logoffMethod, args, 1101063397055069447L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 20, interfaceHash);
                try { 
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(host);
                    out.writeObject(users);
                }
                catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }

                ref.invoke(call);
                // As with the other void call, the call is released right after invoke returns.
                ref.done(call);
            }
        }
        catch (RuntimeException e) { throw e; }
        catch (RemoteException e) { throw e; }
        catch (Exception e) { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * Operation 21, the last table entry; sends a User_int and reads back a boolean.
     */
    public boolean shutdown (User_int user) throws RemoteException
    {
        try {
            if (useReflection) {
                Object[] args = { user };
                return ((Boolean) ref.invoke(this, shutdownMethod, args, 6055274500647696905L)).booleanValue();
            } else {
                RemoteCall call = ref.newCall(this, operations, 21, interfaceHash);
                try { 
                    ObjectOutput out = call.getOutputStream();
                    // The user argument is the only value written before invoke.
                    out.writeObject(user);
                }
                catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }

                ref.invoke(call);
                try { 
                    ObjectInput in = call.getInputStream();
                    return in.readBoolean();
                }
                catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        }
        catch (RuntimeException e) { throw e; }
        catch (RemoteException e) { throw e; }
        catch (Exception e) { throw new UnexpectedException("undeclared checked exception", e); }
    }

    // operation table used when reflective invocation is unavailable
    private static final java.rmi.server.Operation[] operations = {
	new java.rmi.server.Operation("boolean bypassAutoLogin()"),
	new java.rmi.server.Operation("boolean checkPwdExpiry(java.lang.String, scm.transport.Chit_d)"),
	new java.rmi.server.Operation("java.util.Vector getAllUsers()"),
	new java.rmi.server.Operation("scm.interfaces.ServerChat_int getChatInterface()"),
	new java.rmi.server.Operation("int getCompressionThreshold()"),
	new java.rmi.server.Operation("java.lang.String getGenerationKey()"),
	new java.rmi.server.Operation("scm.transport.License_d getLicenseData()"),
	new java.rmi.server.Operation("int getMinimumPasswordLength()"),
	new java.rmi.server.Operation("java.lang.String getSCMProperty(java.lang.String)"),
	new java.rmi.server.Operation("int getServerPortNumber()"),
	new java.rmi.server.Operation("java.lang.String getServerVersion()"),
	new java.rmi.server.Operation("scm.transport.SoftwareVersion_d getSoftwareVersion()"),
	new java.rmi.server.Operation("java.lang.String getStatus(scm.interfaces.User_int)"),
	new java.rmi.server.Operation("long getSystemDbSize()"),
	new java.rmi.server.Operation("long getTimeToExpire(java.lang.String, scm.transport.Chit_d)"),
	new java.rmi.server.Operation("java.util.Vector getUsers()"),
	new java.rmi.server.Operation("boolean isSSLEnabled()"),
	new java.rmi.server.Operation("scm.interfaces.User_int login(java.lang.String, java.lang.String, scm.transport.Chit_d)"),
	new java.rmi.server.Operation("scm.interfaces.User_int login(java.lang.String, java.lang.String, scm.transport.Chit_d, java.util.BitSet)"),
	new java.rmi.server.Operation("void logoff(java.lang.String, java.util.BitSet, java.util.Vector)"),
	new java.rmi.server.Operation("void logoff(java.lang.String, java.util.Vector)"),
	new java.rmi.server.Operation("boolean shutdown(scm.interfaces.User_int)")
    };
    
    /**
     * This one value goes with every newCall, paired with the operation index; it identifies the
     * whole interface, not any single method.
     */
    private static final long interfaceHash = 4407286073391614473L;
    private static final long stubVersion = 2L;
    /**
     * Defaults to false, so the stream path is used unless the static initializer completes every
     * lookup.
     */
    private static boolean useReflection;
    /**
     * Each Method field below is resolved against Scmd_int and used only when useReflection is
     * true. If a lookup fails partway, the fields already set stay assigned but are not reached.
     */
    private static java.lang.reflect.Method bypassAutoLoginMethod;
    private static java.lang.reflect.Method checkPwdExpiryMethod;
    private static java.lang.reflect.Method getAllUsersMethod;
    private static java.lang.reflect.Method getChatInterfaceMethod;
    private static java.lang.reflect.Method getCompressionThresholdMethod;
    private static java.lang.reflect.Method getGenerationKeyMethod;
    private static java.lang.reflect.Method getLicenseDataMethod;
    private static java.lang.reflect.Method getMinimumPasswordLengthMethod;
    private static java.lang.reflect.Method getSCMPropertyMethod;
    private static java.lang.reflect.Method getServerPortNumberMethod;
    private static java.lang.reflect.Method getServerVersionMethod;
    private static java.lang.reflect.Method getSoftwareVersionMethod;
    private static java.lang.reflect.Method getStatusMethod;
    private static java.lang.reflect.Method getSystemDbSizeMethod;
    private static java.lang.reflect.Method getTimeToExpireMethod;
    private static java.lang.reflect.Method getUsersMethod;
    private static java.lang.reflect.Method isSSLEnabledMethod;
    private static java.lang.reflect.Method loginMethod;
    /**
     * The WithBitSet names separate the BitSet-taking overloads of login and logoff from the plain
     * ones.
     */
    private static java.lang.reflect.Method loginWithBitSetMethod;
    private static java.lang.reflect.Method logoffWithBitSetMethod;
    private static java.lang.reflect.Method logoffMethod;
    private static java.lang.reflect.Method shutdownMethod;

    /**
     * These cache fields start out null; the ternaries in the static initializer fill each on its
     * first use, so each class name is looked up at most once.
     */
    static Class remoteRefClass;
    static Class remoteClass;
    static Class methodClass;
    static Class objectArrayClass;
    static Class scmdIntClass;
    static Class stringClass;
    static Class chitDClass;
    static Class userIntClass;
    static Class bitSetClass;
    static Class vectorClass;

    static {
	// The first statement checks that RemoteRef declares the four-argument reflective invoke;
	// useReflection becomes true only after that check succeeds.
	try {
	    (remoteRefClass != null ? remoteRefClass : (remoteRefClass = classForName("java.rmi.server.RemoteRef"))).getMethod("invoke", new Class[] { remoteClass != null ? remoteClass : (remoteClass = classForName("java.rmi.Remote")), methodClass != null ? methodClass : (methodClass = classForName("java.lang.reflect.Method")), objectArrayClass != null ? objectArrayClass : (objectArrayClass = classForName("[Ljava.lang.Object;")), Long.TYPE });
	    useReflection = true;
	    // Every lookup goes through the Scmd_int class, which is cached after the first line
	    // resolves it.
	    bypassAutoLoginMethod = (scmdIntClass != null ? scmdIntClass : (scmdIntClass = classForName("scm.interfaces.Scmd_int"))).getMethod("bypassAutoLogin", new Class[0]);
	    // getMethod needs the exact parameter classes in declared order, here String then Chit_d;
	    // a mismatch throws NoSuchMethodException.
	    checkPwdExpiryMethod = (scmdIntClass != null ? scmdIntClass : (scmdIntClass = classForName("scm.interfaces.Scmd_int"))).getMethod("checkPwdExpiry", new Class[] { stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")), chitDClass != null ? chitDClass : (chitDClass = classForName("scm.transport.Chit_d")) });
	    getAllUsersMethod = (scmdIntClass != null ? scmdIntClass : (scmdIntClass = classForName("scm.interfaces.Scmd_int"))).getMethod("getAllUsers", new Class[0]);
	    getChatInterfaceMethod = (scmdIntClass != null ? scmdIntClass : (scmdIntClass = classForName("scm.interfaces.Scmd_int"))).getMethod("getChatInterface", new Class[0]);
	    getCompressionThresholdMethod = (scmdIntClass != null ? scmdIntClass : (scmdIntClass = classForName("scm.interfaces.Scmd_int"))).getMethod("getCompressionThreshold", new Class[0]);
	    getGenerationKeyMethod = (scmdIntClass != null ? scmdIntClass : (scmdIntClass = classForName("scm.interfaces.Scmd_int"))).getMethod("getGenerationKey", new Class[0]);
	    getLicenseDataMethod = (scmdIntClass != null ? scmdIntClass : (scmdIntClass = classForName("scm.interfaces.Scmd_int"))).getMethod("getLicenseData", new Class[0]);
	    getMinimumPasswordLengthMethod = (scmdIntClass != null ? scmdIntClass : (scmdIntClass = classForName("scm.interfaces.Scmd_int"))).getMethod("getMinimumPasswordLength", new Class[0]);
	    // A single String parameter, matching getSCMProperty(java.lang.String) in the operations
	    // table.
	    getSCMPropertyMethod = (scmdIntClass != null ? scmdIntClass : (scmdIntClass = classForName("scm.interfaces.Scmd_int"))).getMethod("getSCMProperty", new Class[] { stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")) });
	    getServerPortNumberMethod = (scmdIntClass != null ? scmdIntClass : (scmdIntClass = classForName("scm.interfaces.Scmd_int"))).getMethod("getServerPortNumber", new Class[0]);
	    getServerVersionMethod = (scmdIntClass != null ? scmdIntClass : (scmdIntClass = classForName("scm.interfaces.Scmd_int"))).getMethod("getServerVersion", new Class[0]);
	    getSoftwareVersionMethod = (scmdIntClass != null ? scmdIntClass : (scmdIntClass = classForName("scm.interfaces.Scmd_int"))).getMethod("getSoftwareVersion", new Class[0]);
	    // getStatus and shutdown both take one User_int, resolved through the same cached
	    // userIntClass.
	    getStatusMethod = (scmdIntClass != null ? scmdIntClass : (scmdIntClass = classForName("scm.interfaces.Scmd_int"))).getMethod("getStatus", new Class[] { userIntClass != null ? userIntClass : (userIntClass = classForName("scm.interfaces.User_int")) });
	    getSystemDbSizeMethod = (scmdIntClass != null ? scmdIntClass : (scmdIntClass = classForName("scm.interfaces.Scmd_int"))).getMethod("getSystemDbSize", new Class[0]);
	    getTimeToExpireMethod = (scmdIntClass != null ? scmdIntClass : (scmdIntClass = classForName("scm.interfaces.Scmd_int"))).getMethod("getTimeToExpire", new Class[] { stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")), chitDClass != null ? chitDClass : (chitDClass = classForName("scm.transport.Chit_d")) });
	    getUsersMethod = (scmdIntClass != null ? scmdIntClass : (scmdIntClass = classForName("scm.interfaces.Scmd_int"))).getMethod("getUsers", new Class[0]);
	    isSSLEnabledMethod = (scmdIntClass != null ? scmdIntClass : (scmdIntClass = classForName("scm.interfaces.Scmd_int"))).getMethod("isSSLEnabled", new Class[0]);
	    // The two login lookups differ only by the trailing BitSet, which is what makes them
	    // resolve to different overloads.
	    loginMethod = (scmdIntClass != null ? scmdIntClass : (scmdIntClass = classForName("scm.interfaces.Scmd_int"))).getMethod("login", new Class[] { stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")), stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")), chitDClass != null ? chitDClass : (chitDClass = classForName("scm.transport.Chit_d")) });
	    loginWithBitSetMethod = (scmdIntClass != null ? scmdIntClass : (scmdIntClass = classForName("scm.interfaces.Scmd_int"))).getMethod("login", new Class[] { stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")), stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")), chitDClass != null ? chitDClass : (chitDClass = classForName("scm.transport.Chit_d")), bitSetClass != null ? bitSetClass : (bitSetClass = classForName("java.util.BitSet")) });
	    // The logoff overloads are told apart the same way: (String, BitSet, Vector) here and
	    // (String, Vector) on the next line.
	    logoffWithBitSetMethod = (scmdIntClass != null ? scmdIntClass : (scmdIntClass = classForName("scm.interfaces.Scmd_int"))).getMethod("logoff", new Class[] { stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")), bitSetClass != null ? bitSetClass : (bitSetClass = classForName("java.util.BitSet")), vectorClass != null ? vectorClass : (vectorClass = classForName("java.util.Vector")) });
	    logoffMethod = (scmdIntClass != null ? scmdIntClass : (scmdIntClass = classForName("scm.interfaces.Scmd_int"))).getMethod("logoff", new Class[] { stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")), vectorClass != null ? vectorClass : (vectorClass = classForName("java.util.Vector")) });
	    shutdownMethod = (scmdIntClass != null ? scmdIntClass : (scmdIntClass = classForName("scm.interfaces.Scmd_int"))).getMethod("shutdown", new Class[] { userIntClass != null ? userIntClass : (userIntClass = classForName("scm.interfaces.User_int")) });
	} catch (NoSuchMethodException e) {
	    // Reached when the reflective invoke is missing or any Scmd_int lookup fails; either way
	    // every method falls back to the stream path.
	    useReflection = false;
	}
    }

    /**
     * A missing class is rethrown as NoClassDefFoundError, an Error, so a failure in the static
     * initializer stops the class from loading instead of being taken as a missing method.
     */
    static Class classForName(String className) { try { return Class.forName(className); } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); } }

}
