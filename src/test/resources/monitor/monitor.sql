DELETE FROM PROCESS_INFOS;
DELETE FROM MAIL_MAIL;
DELETE FROM CUSTOMERS_JAVASERVICES;
DELETE FROM CUSTOMERS;
DELETE FROM JAVA_SERVICES;
DELETE FROM MAIL_ACCOUNTS;
DELETE FROM MAIL_TEMPLATES;
DELETE FROM USERS_GROUPS;
DELETE FROM USERS;
DELETE FROM USER_GROUPS;
INSERT INTO JAVA_SERVICES (id, serverHome, serviceName, contextName, autorestart, cpuThresholdForRestart, cpuTimesForRestart, heapAnalysis) VALUES
 (1, 'set by the test', 'tomcat-demo', 'demo', 1, 0, 1, 1),
 (2, '/opt/other-tomcat', 'tomcat-other', 'other', 0, 0, 1, 0);
INSERT INTO CUSTOMERS (id, serviceID, name) VALUES (1, 10, 'ACME'), (2, 11, 'BETA'), (3, NULL, 'GAMMA');
INSERT INTO CUSTOMERS_JAVASERVICES (id, idCustomer, idService, idJavaService) VALUES (1, 1, 10, 1), (2, 2, 11, 1), (3, 3, 12, 2);
INSERT INTO MAIL_ACCOUNTS (id, emailAddress, replyTo, smtpServer, username, password, returnPath) VALUES
 (1, 'monitor@dcs.it', 'noreply@dcs.it', '127.0.0.1', 'monitor', 'secret', 'bounce@dcs.it');
INSERT INTO MAIL_TEMPLATES (id, subject, text, mailType) VALUES
 (1, 'Service restarted', 'Service %serviceName% (pid %pid%) restarted at %restartTime% for %customerList%.', 'SERVICE_RESTART');
INSERT INTO USER_GROUPS (id, name) VALUES (1, 'ADMIN'), (2, 'OPERATORS');
INSERT INTO USERS (id, email) VALUES (1, 'admin@dcs.it'), (2, 'operator@dcs.it'), (3, NULL);
INSERT INTO USERS_GROUPS (idUser, idGroup) VALUES (1, 1), (2, 2), (3, 1);
