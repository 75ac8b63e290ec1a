/*
 * Probes for a service name before it is announced, repeating on jmDNS.timer every 225 ms. The
 * constructor binds the service to jmDNS and registers a question for it. Each run while the state
 * is DNSState.e sends one query. It asks about the service's qualified name and, when the server
 * is set, the server name, with the matching cached records attached as answers. After three
 * probes, or once the service is announced, or when the state is DNSState.f, the task cancels
 * itself and calls finishProbing. Any Throwable goes to handleFailure.
 */
package unnamed;

import java.util.TimerTask;
import java.util.logging.Level;

public final class ProbingTask extends TimerTask {
    public ProbingTask(JmDNS jmDNS, ServiceInfo serviceInfo) {
        this.jmDNS = jmDNS;
        this.attempts = 0;
        this.service = serviceInfo;
        serviceInfo.dns = jmDNS;
        jmDNS.addQuestion(serviceInfo, new QuestionRecord(serviceInfo.getQualifiedName(), 255, 1));
    }

    public final void start() {
        jmDNS.timer.schedule(this, 225, 225);
    }

    public final void run() {
        try {
            if (jmDNS.state == DNSState.e) {
                // The postfix increment compares the old value. Runs with attempts 0, 1 and 2 send
                // probes, and the fourth run ends probing.
                if (attempts++ < 3 && !service.isAnnounced()) {
                    // All cached answers in one probe share this timestamp.
                    long when = System.currentTimeMillis();
                    DNSOutgoing out = new DNSOutgoing(0);
                    out.addQuestion(new QuestionRecord(service.getQualifiedName(), 33, 1));
                    out.addQuestion(new QuestionRecord(service.getQualifiedName(), 16, 1));
                    if (service.server != null)
                        out.addQuestion(new QuestionRecord(service.server, 1, 1));
                    out.addAnswer((Lease) jmDNS.cache.getCachedRecord(service.getQualifiedName(), 33, 1), when);
                    out.addAnswer((Lease) jmDNS.cache.getCachedRecord(service.getQualifiedName(), 16, 1), when);
                    if (service.server != null)
                        out.addAnswer((Lease) jmDNS.cache.getCachedRecord(service.server, 1, 1), when);
                    jmDNS.send(out);
                } else {
                    cancel();
                    jmDNS.finishProbing(service);
                }
            } else if (jmDNS.state == DNSState.f) {
                cancel();
                jmDNS.finishProbing(service);
            }
        } catch (Throwable e) {
            JmDNS.logger.log(Level.WARNING, "run() exception ", e);
            jmDNS.handleFailure();
        }
    }

    private final JmDNS jmDNS;
    public int attempts;
    private ServiceInfo service;

}
