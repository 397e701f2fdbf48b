/*
 * Server-side RMI skeleton that turns an incoming remote call into a call on an SmsServer object.
 * dispatch first works out which of the seven operations is meant. With a negative opnum it uses
 * the method hash; otherwise it uses the opnum, after checking the interface hash. Each case then
 * reads the arguments from the call's input stream in signature order, releases that stream,
 * invokes the matching server method and writes its single return value to the result stream. The
 * operations array lists the seven signatures in the same order as the opnum cases.
 */
package com.mirozo.server;

import com.mirozo.client.ReportMessage;
import com.mirozo.client.RevMessage;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;
import java.util.ArrayList;

public final class SmsServer_Skel implements Skeleton {
   /**
    * The index in this array is the operation number dispatch switches on, so entry 0 is the
    * one-argument SendMessage and entry 6 is getSendResult. Reordering it without reordering the
    * switch cases would mismatch callers that send operation numbers.
    */
   private static final Operation[] operations = new Operation[]{new Operation("java.lang.String SendMessage(java.lang.Object)"), new Operation("java.lang.String SendMessage(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)"), new Operation("java.lang.String SendMessage(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.util.ArrayList)"), new Operation("int getNewRevMessageCount(java.lang.String)"), new Operation("com.mirozo.client.RevMessage getRevMessage(int)"), new Operation("java.util.ArrayList getRevMessage(int, java.lang.String)"), new Operation("com.mirozo.client.ReportMessage getSendResult(java.lang.String)")};
   /**
    * Checked only on the operation-number path; a caller whose interface hash differs gets
    * SkeletonMismatchException before anything is read.
    */
   private static final long interfaceHash = 2433471035737770294L;

   /**
    * Exceptions thrown by the SmsServer methods are not caught here and propagate out of dispatch
    * to the RMI runtime; only stream failures are wrapped, as UnmarshalException when reading or
    * MarshalException when writing.
    */
   public void dispatch(Remote remote, RemoteCall call, int opnum, long hash) throws Exception {
      // A negative operation number means the method is identified by its hash
      if (opnum < 0) {
         // Each constant is the hash of one signature in operations and maps to that signature's
         // index; for example, the hash on this line selects opnum 0, the single-Object
         // SendMessage.
         if (hash == 3059393481861472142L) {
            opnum = 0;
         } else if (hash == 8369739959733855515L) {
            opnum = 1;
         } else if (hash == 2418653699757645153L) {
            opnum = 2;
         } else if (hash == 1341007419926284211L) {
            opnum = 3;
         } else if (hash == 1994755333335155104L) {
            opnum = 4;
         } else if (hash == -8283132447906159249L) {
            opnum = 5;
         } else {
            // Any hash not in this list ends the call here, before any argument is read from the
            // stream.
            if (hash != -6404179739065073647L) {
               throw new UnmarshalException("invalid method hash");
            }

            opnum = 6;
         }
      } else if (hash != interfaceHash) {
         // A non-negative opnum is accepted only when the caller's interface hash matches; the
         // opnum itself is range-checked later by the default case.
         throw new SkeletonMismatchException("interface hash mismatch");
      }

      // The remote object must be an SmsServer; any other implementation fails this cast with
      // ClassCastException.
      SmsServer server = (SmsServer)remote;
      String result;
      switch (opnum) {
         case 0:
            Object message;
            try {
               ObjectInput in = call.getInputStream();
               message = in.readObject();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
               // Released in finally so the input side is closed on both success and failure, and
               // before getResultStream is requested for the reply.
               call.releaseInputStream();
            }

            result = server.SendMessage(message);

            try {
               // Passing true marks the reply as a normal return rather than an exception.
               ObjectOutput out = call.getResultStream(true);
               out.writeObject(result);
               return;
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
         case 1:
            String arg1;
            String arg2;
            String arg3;
            String arg4;
            String arg5;
            String arg6;
            try {
               ObjectInput in = call.getInputStream();
               // Arguments are read in exactly the order the stub wrote them. A value of another
               // type fails the cast with ClassCastException, which is not wrapped as an
               // UnmarshalException.
               arg1 = (String)in.readObject();
               arg2 = (String)in.readObject();
               arg3 = (String)in.readObject();
               arg4 = (String)in.readObject();
               arg5 = (String)in.readObject();
               arg6 = (String)in.readObject();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
               call.releaseInputStream();
            }

            result = server.SendMessage(arg1, arg2, arg3, arg4, arg5, arg6);

            try {
               ObjectOutput out = call.getResultStream(true);
               out.writeObject(result);
               return;
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
         case 2:
            String p1;
            String p2;
            String p3;
            String p4;
            String p5;
            String p6;
            String p7;
            String p8;
            ArrayList list;
            try {
               ObjectInput in = call.getInputStream();
               p1 = (String)in.readObject();
               p2 = (String)in.readObject();
               p3 = (String)in.readObject();
               p4 = (String)in.readObject();
               p5 = (String)in.readObject();
               p6 = (String)in.readObject();
               p7 = (String)in.readObject();
               p8 = (String)in.readObject();
               // The list's element types are not checked here; whatever objects arrive are passed
               // through to the server unchanged.
               list = (ArrayList)in.readObject();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
               call.releaseInputStream();
            }

            result = server.SendMessage(p1, p2, p3, p4, p5, p6, p7, p8, list);

            try {
               ObjectOutput out = call.getResultStream(true);
               out.writeObject(result);
               return;
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
         case 3:
            String countKey;
            try {
               ObjectInput in = call.getInputStream();
               countKey = (String)in.readObject();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
               call.releaseInputStream();
            }

            int count = server.getNewRevMessageCount(countKey);

            try {
               ObjectOutput out = call.getResultStream(true);
               // The int result is written as a primitive with writeInt, matching the int return
               // type in operations entry 3, not as an Integer object.
               out.writeInt(count);
               return;
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
         case 4:
            int index;
            try {
               ObjectInput in = call.getInputStream();
               // Only a primitive is read here, so no ClassNotFoundException can arise and only
               // IOException is caught.
               index = in.readInt();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
               call.releaseInputStream();
            }

            RevMessage revMessage = server.getRevMessage(index);

            try {
               ObjectOutput out = call.getResultStream(true);
               out.writeObject(revMessage);
               return;
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
         case 5:
            String revKey;
            int revIndex;
            try {
               ObjectInput in = call.getInputStream();
               // The int comes first and the String second, matching the parameter order of
               // operations entry 5.
               revIndex = in.readInt();
               revKey = (String)in.readObject();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
               call.releaseInputStream();
            }

            ArrayList revMessages = server.getRevMessage(revIndex, revKey);

            try {
               ObjectOutput out = call.getResultStream(true);
               out.writeObject(revMessages);
               return;
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
         case 6:
            String reportKey;
            try {
               ObjectInput in = call.getInputStream();
               reportKey = (String)in.readObject();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
               call.releaseInputStream();
            }

            ReportMessage report = server.getSendResult(reportKey);

            try {
               ObjectOutput out = call.getResultStream(true);
               out.writeObject(report);
               return;
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
         default:
            // Reached when a non-negative opnum above 6 arrives with a matching interface hash.
            throw new UnmarshalException("invalid method number");
      }
   }

   public Operation[] getOperations() {
      // A clone is returned so callers cannot replace entries in the shared static array.
      return operations.clone();
   }
}
